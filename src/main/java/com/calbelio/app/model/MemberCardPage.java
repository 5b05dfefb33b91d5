/*
 * One page of bank cards; content starts null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberCardPage extends PageModel {
	public ArrayList<MemberCard> content;
}
