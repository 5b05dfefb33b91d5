/*
 * Reply wrapping one page of the member's orders.
 */
package com.calbelio.app.model;

public class MemberOrderResponse extends BaseModel {
	public MemberOrderPage page;
}
