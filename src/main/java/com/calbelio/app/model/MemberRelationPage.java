/*
 * One page of relation entries; content starts null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberRelationPage extends PageModel {
	public ArrayList<MemberRelation> content;
}
