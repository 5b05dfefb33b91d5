/*
 * Response wrapper holding one page of coupon codes.
 */
package com.calbelio.app.model;

public class MallCouponCodeResponse extends BaseModel {

	public MallCouponCodePage page;
}
