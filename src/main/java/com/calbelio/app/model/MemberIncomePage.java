/*
 * One page of income entries; content starts null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberIncomePage extends PageModel {
	public ArrayList<MemberIncome> content;
}
