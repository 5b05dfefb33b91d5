/*
 * Relation entry pairing a member with that member's child count.
 */
package com.calbelio.app.model;

public class MemberRelation extends BaseModel {
	public Member member;
	public int childCount;
	
}
