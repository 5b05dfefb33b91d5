/*
 * Payment response with a state, a payInfo string and PlatformData.
 */
package com.calbelio.app.model;

public class MallOrderPaymentResponse extends BaseModel {

	public String state;
	public String payInfo;
	public PlatformData platformData;
}
