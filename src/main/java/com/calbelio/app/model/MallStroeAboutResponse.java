/*
 * Store information reply: the store and the shipping methods it offers.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallStroeAboutResponse extends BaseModel {
	public MallStore store;
	public ArrayList<MallShippingMethod> shippingMethods;
}
