/*
 * Cash-out record with type, status, amount, payee and bank details; point is a boxed Long and may
 * be null.
 */
package com.calbelio.app.model;

import java.util.Date;

public class CheckCashing extends BaseModel {

	public String type;
	public String status;
	public float amount;
	public String cashingType;
	public String operator;
	public String name;
	public String mobile;
	public String account;
	public String memo;
	public Long point;
	public String bank;
	public Date createDate;
	
	
}
