/*
 * Response wrapper carrying one Cart.
 */
package com.calbelio.app.model;

public class CartResponse extends BaseModel {
	public Cart cart;
}
