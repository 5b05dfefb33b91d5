/*
 * Shipping method list item with its first price and order price as floats.
 */
package com.calbelio.app.model;

public class MallShippingMethod extends ListModel {
	public float firstPrice;
	public float orderPrice;
}
