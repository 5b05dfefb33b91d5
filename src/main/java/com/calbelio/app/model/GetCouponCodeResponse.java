/*
 * Response carrying a single result string.
 */
package com.calbelio.app.model;

public class GetCouponCodeResponse extends BaseModel {

	public String result;
}
