/*
 * Receiver row with name, mobile and address, tagged ORDER_RECEIVER_MS.
 */
package com.calbelio.app.model;

public class MallMsReceiver extends ListModel {
	
	public String name;
	public String mobile;
	public String address;
	
	public MallMsReceiver() {
		this.viewType = ORDER_RECEIVER_MS;
	}

}
