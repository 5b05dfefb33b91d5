/*
 * One value of a specification, with the products that carry that value.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallSpecificationValue extends BaseModel {
	public MallSpecification specification;
	public ArrayList<MallProduct> products;
	public String name;
}
