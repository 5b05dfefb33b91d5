/*
 * Groups the cart items that belong to one MallStore.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class CartItemGroup extends BaseModel {
	
	public MallStore store;
	public ArrayList<CartItem> cartItems;

	
}
