/*
 * One page of coupons, empty by default, on top of PageModel's fields.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallCouponPage extends PageModel {
	public ArrayList<MallCoupon>  content = new ArrayList<MallCoupon>();
}
