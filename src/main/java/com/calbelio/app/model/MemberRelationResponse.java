/*
 * Reply wrapping one page of member relations.
 */
package com.calbelio.app.model;

public class MemberRelationResponse extends BaseModel {
	public MemberRelationPage page;
}
