/*
 * Reply wrapping one page of followed stores.
 */
package com.calbelio.app.model;

public class MemberStoreFollowResponse extends BaseModel {
	public MemberStoreFollowPage page;
}
