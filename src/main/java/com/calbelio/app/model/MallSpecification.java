/*
 * Named product specification, referenced by specification values and product details.
 */
package com.calbelio.app.model;

public class MallSpecification extends BaseModel {
	public String name;
}
