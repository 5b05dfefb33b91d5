/*
 * Store list item with image, intro, three rating scores, service ids, minimum order, phone and a
 * selected flag; its constructor sets view type 8.
 */
package com.calbelio.app.model;

public class MallStore extends ListModel {
	public String img;
	public String intro;
	public float scoreDesc;
	public float scoreDeliver;
	public float scoreService;
	public int serviceType;
	public long serviceid;
	public long mid;
	public float minOrder;
	public String telephone;
	public boolean selected;


	public MallStore() {
		viewType = 8;
	}
}
