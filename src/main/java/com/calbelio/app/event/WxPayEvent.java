/*
 * Event carrying one int code, which is zero until assigned.
 */
package com.calbelio.app.event;

public class WxPayEvent {
	public WxPayEvent(){

	}


	public int code;
}
