/*
 * Order line with product, name, thumbnail, price and quantities, tagged ORDER.
 */
package com.calbelio.app.model;

public class MallOrderItem extends ListModel {

	public String fullName;
	public String sn;
	public String thumbnail;
	/**
	 * Only usePoint defaults to zero; the other boxed numbers start as null.
	 */
	public Float usePoint = 0f;
	public Float price;
	public Integer quantity;
	public Integer shippedQuantity;

	public Integer returnQuantity;

	public Integer weight;

	public Boolean isGift;

	public MallProduct product;
	
	public MallOrderItem() {
		this.viewType = ORDER;
	}
	
}
