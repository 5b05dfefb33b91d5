/*
 * Issued coupon code record linking back to its MallCoupon, with its expiry and usage state.
 */
package com.calbelio.app.model;

public class MallCouponCode extends BaseModel {

	public String name;
	public String couponCode;
	public MallCoupon coupon;
	public long endDate;
	public boolean isUsed;
	public long usedDate;
	public boolean isExchange;
	public String storeId;
	
	
}
