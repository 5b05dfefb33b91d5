/*
 * Reply carrying a single bank card record.
 */
package com.calbelio.app.model;

public class MemberCardResponse extends BaseModel {
	public MemberCard memberCard;
}
