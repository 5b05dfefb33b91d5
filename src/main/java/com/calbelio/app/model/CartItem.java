/*
 * Cart row holding a product, quantity, store id and selection flag, tagged PRODUCT_CART_ITEM.
 */
package com.calbelio.app.model;

public class CartItem extends ListModel {
	
	public String storeId;
	public MallProduct product;
	public long quantity;
	public boolean selected;
	
	public CartItem() {
		this.viewType = PRODUCT_CART_ITEM;
	}

}
