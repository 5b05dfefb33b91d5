/*
 * Store home reply with the store, whether it is followed, a banner ad, its service entry,
 * categories, coupons and products.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallStroeResponse extends BaseModel {
	public MallStore store;
	public boolean storeFollow;
	public Banner ad;
	public MemberServiceTrackType service;
	public ArrayList<ProductType> categoies;
	public ArrayList<MallCoupon> coupons;
	public ArrayList<MallProduct> products;
}
