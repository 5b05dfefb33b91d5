/*
 * Shipment record giving the delivery company and tracking number as strings.
 */
package com.calbelio.app.model;

public class MallShipping extends BaseModel {
	public String deliveryCorp;
	public String trackingNo;
}
