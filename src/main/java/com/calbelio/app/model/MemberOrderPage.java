/*
 * One page of orders; content starts as an empty list.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberOrderPage extends PageModel {
	public ArrayList<MallOrder> content = new ArrayList<MallOrder>();
}
