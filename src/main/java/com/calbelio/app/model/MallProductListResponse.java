/*
 * Reply that wraps a single page of products in its page field.
 */
package com.calbelio.app.model;

public class MallProductListResponse extends BaseModel {
	public MallProductList page;
}
