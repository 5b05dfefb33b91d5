/*
 * Area record with a short name, a full name and a parent id pId.
 */
package com.calbelio.app.model;

public class Area extends BaseModel {

	public String name;
	public String fullName;
	public long pId;

}
