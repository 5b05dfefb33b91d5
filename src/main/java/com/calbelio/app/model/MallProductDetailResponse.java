/*
 * Holds a product detail reply: the product with its images, specification names and values, its
 * store, follow flags for both, a hide-price flag and a list of further products.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallProductDetailResponse extends BaseModel {
	public MallStore store;
	public boolean storeFollow;
	public ArrayList<String> paramsValues;
	public MallProduct product;
	public ArrayList<MallProductImage> productImages;
	public ArrayList<String> attributeValues;
	public ArrayList<MallSpecification> specifications;
	public ArrayList<MallSpecificationValue> specificationValues;
	public boolean productFollow;
	public boolean hidePrice;
	public ArrayList<MallProduct> products;

}
