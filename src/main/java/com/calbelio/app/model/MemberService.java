/*
 * Service provider record with icon, ower, company, info, contacts, address and zip, float
 * coordinates and name.
 */
package com.calbelio.app.model;

public class MemberService extends BaseModel {
	public String icon;
	public String ower;
	public String company;
	public String info;
	public String qq;
	public String telephone;
	//地址
	public String address;
	//地址zip码 （例如：010001）
	public String zip;
	public float lng;
	public float lat;
	public String name;
}
