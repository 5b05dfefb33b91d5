/*
 * Delivery receiver entry with consignee, area, address, phone, postcode and a nullable default
 * flag, shown as list view type 81.
 */
package com.calbelio.app.model;

public class MallReceiver extends ListModel {
	public String consignee;
	public Area area;
	public String areaName;
	public String address;
	public String phone;
	public String zipCode;
	public Boolean isDefault;

	public MallReceiver() {
		viewType = 81;
	}
}
