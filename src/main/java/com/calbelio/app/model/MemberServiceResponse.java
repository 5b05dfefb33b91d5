/*
 * Reply carrying a single service item.
 */
package com.calbelio.app.model;

public class MemberServiceResponse extends BaseModel {
	public MemberServiceTrackType memberservice;
}
