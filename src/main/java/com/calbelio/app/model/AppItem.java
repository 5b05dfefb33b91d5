/*
 * Plain model adding a name and an image string to BaseModel's fields.
 */
package com.calbelio.app.model;

public class AppItem extends BaseModel {

	public String name;
	public String img;
	
}
