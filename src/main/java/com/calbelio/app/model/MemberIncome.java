/*
 * Income entry with amount, title, memo, linked order and creation time as a long.
 */
package com.calbelio.app.model;

public class MemberIncome extends BaseModel {
	public float amount;
	public String title;
	public String memo;
	public MallOrder order;
	public long createDate;
}
