/*
 * List row of banner items with a width and height, tagged BANNER.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class Banner extends ListModel {
	public int width;
	public int height;
	public ArrayList<BannerItem> ads;
	
	public Banner() {
		this.viewType = BANNER;
	}
}
