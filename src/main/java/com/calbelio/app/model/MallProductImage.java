/*
 * Image of a product in four sizes; as an ad item, both its URL and its path return the large
 * size.
 */
package com.calbelio.app.model;

public class MallProductImage extends BaseModel implements ADInterface {
	public String source;
	public String large;
	public String medium;
	public String thumbnail;

	@Override
	public String getUrl() {
		return large;
	}

	@Override
	public String getPath() {
		return large;
	}

}
