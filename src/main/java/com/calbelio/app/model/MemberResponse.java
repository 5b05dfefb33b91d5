/*
 * Member reply with profile, income, spread and relation counts, relation and new-user flags, and
 * service type.
 */
package com.calbelio.app.model;

public class MemberResponse extends BaseModel {
	public Member member;
	public float income;
	public long memberSpreadCount;
	public long memberRelationCount;
	public boolean hasRelation;
	public boolean newUser;
	//是否为商户
	public int serviceType;
}
