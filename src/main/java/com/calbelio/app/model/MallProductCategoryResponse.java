package com.calbelio.app.model;

/**
 * Response wrapper holding a single product category.
 */
public class MallProductCategoryResponse extends BaseModel {

	public MallProductCategory category;
}
