/*
 * Reply wrapping one page of the member's bank cards.
 */
package com.calbelio.app.model;

public class MemberCardPageResponse extends BaseModel {
	public MemberCardPage page;
}
