/*
 * Same shape as Ad but tagged AD2, a separate view type value.
 */
package com.calbelio.app.model;

public class Ad2 extends ListModel {
	public int width;
	public int height;
	public BannerItem ad;
	
	public Ad2(BannerItem ad, int width, int height) {
		this.viewType = AD2;
		this.ad = ad;
		this.width = width;
		this.height = height;
	}
}
