/*
 * View-type codes for list rows, plus the viewType field that row subclasses set in their
 * constructors.
 */
package com.calbelio.app.model;

public class ListModel extends BaseModel {

	public static final int BANNER = 1;
	public static final int LABEL = 2;
	public static final int APP = 3;
	public static final int APPLABEL = 12;
	public static final int SERVICE = 4;
	public static final int PAGE = 5;
	public static final int AD = 6;
	public static final int AD2 = 13;
	public static final int PRODUCT_TYPE = 7;
	public static final int PRODUCT_SHOP = 8;
	public static final int SERVER_HEAD=9;
	public static final int SERVER_TRACK=10;
	public static final int SERVICE_TYPE_LABEL=18;
	public static final int SERVICE_TYPE_GRID=19;
	public static final int SPACE=20;
	public static final int SPACE1=21;
	
	public static final int LABEL_INDEX_PRODUCT=22;
	public static final int LABEL_BLANK=23;


	public static final int PRODUCT = 70;
	public static final int PRODUCTLIST = 71;
	
	public static final int ORDER = 80;
	/**
	 * This has the same value as ORDER, so cart item rows and order rows share view type 80 and
	 * viewType alone cannot tell them apart.
	 */
	public static final int PRODUCT_CART_ITEM = 80;
	public static final int ORDER_RECEIVER = 81;
	public static final int ORDER_SHIPPING = 82;
	public static final int ORDER_PROMOTION = 83;
	public static final int ORDER_COUPON = 84;
	public static final int ORDER_RECEIVER_MS = 85;
	public static final int ORDER_RECEIVER_LABEL = 86;
	public static final int ORDER_STATION_LABEL = 87;
	
	public int viewType;
	/**
	 * App, AppLabel, Label, Index and MallMsReceiver declare their own name, which hides this
	 * field; reading name through a ListModel reference gets this one instead.
	 */
	public String name;
}
