/*
 * One page of coupon codes, empty by default, on top of PageModel's fields.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallCouponCodePage extends PageModel {

	public ArrayList<MallCouponCode> content = new ArrayList<MallCouponCode>();
}
