/*
 * Coupon definition shown as an ORDER_COUPON row, with price and quantity bounds, validity dates
 * as longs, point cost, store and the codes issued.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallCoupon extends ListModel {

	public String introduction;
	public String smallImage;
	public String largeImage;
	public float minimumPrice;
	public float maximumPrice;
	public int minimumQuantity;
	public int maximumQuantity;
	public long beginDate;
	public long endDate;
	public long point;
	public boolean isEnabled;
	public boolean isExchange;
	public long createDate;
	public String priceExpression;
	public MallStore store;
	public boolean get ;
	public ArrayList<MallCouponCode> couponCodes;
	
	public MallCoupon() {
		this.viewType = ORDER_COUPON;
	}
	
	/**
	 * Wraps a list of codes as a coupon row and leaves all other fields at their defaults.
	 */
	public MallCoupon(ArrayList<MallCouponCode> couponCodes) {
		this.viewType = ORDER_COUPON;
		this.couponCodes = couponCodes;
	}
}
