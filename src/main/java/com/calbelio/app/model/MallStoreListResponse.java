/*
 * Store list reply whose page field is a MemberServicePage, so its content holds
 * MemberServiceTrackType items.
 */
package com.calbelio.app.model;

public class MallStoreListResponse extends BaseModel {
	public MemberServicePage page;
}
