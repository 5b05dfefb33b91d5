/*
 * Response wrapper holding one page of coupons.
 */
package com.calbelio.app.model;

public class MallCouponResponse extends BaseModel {

	public MallCouponPage page;
}
