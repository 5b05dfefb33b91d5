/*
 * Point change entry with event text, point amount and creation date.
 */
package com.calbelio.app.model;

import java.util.Date;

public class MemberPoint extends BaseModel {
	public String event;
	public long point;
	public Date createDate;
}
