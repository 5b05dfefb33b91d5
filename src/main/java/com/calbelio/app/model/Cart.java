/*
 * Cart totals plus its cart items, grouped by store.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class Cart extends BaseModel {

	public ArrayList<CartItemGroup> cartItemGroups;
	public float effectivePrice;
	public float price;
}
