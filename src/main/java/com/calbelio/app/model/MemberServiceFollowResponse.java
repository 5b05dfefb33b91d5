/*
 * Reply wrapping one page of followed services.
 */
package com.calbelio.app.model;

public class MemberServiceFollowResponse extends BaseModel {
	public MemberServiceFollowPage page;
}
