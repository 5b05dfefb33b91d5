/*
 * Single-ad list row tagged AD, holding one BannerItem with its width and height.
 */
package com.calbelio.app.model;

public class Ad extends ListModel {
	public int width;
	public int height;
	public BannerItem ad;

	public Ad(BannerItem ad, int width, int height) {
		this.viewType = AD;
		this.ad = ad;
		this.width = width;
		this.height = height;
	}
}
