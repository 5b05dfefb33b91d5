/*
 * One page of products; content starts as an empty list, not null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallProductList extends PageModel {
	public ArrayList<MallProduct> content = new ArrayList<MallProduct>();
}
