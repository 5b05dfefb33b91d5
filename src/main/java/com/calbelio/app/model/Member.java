/*
 * Member profile with contact, rank and points, plus fields that describe the member's own store
 * and WeChat link.
 */
package com.calbelio.app.model;

public class Member extends BaseModel {
	public String mobile;
	public String head;
	public String name;
	public MemberRank memberRank;
	public long point;
	//店铺序号
	public long serviceid;
	//店铺类型
	public long storeServiceType;
	//是否有店铺
	public boolean store;
	//店铺id
	public long myStoreid;
	//微信id
	public String unionid;
}
