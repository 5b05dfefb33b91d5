/*
 * Response wrapper holding a list of product categories.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallProductCategoryListResponse extends BaseModel {

	public ArrayList<MallProductCategory> categories;
}
