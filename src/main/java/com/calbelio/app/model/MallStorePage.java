/*
 * One page of stores; content starts as an empty list.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallStorePage extends PageModel {
	public ArrayList<MallStore> content = new ArrayList<MallStore>();
}
