/*
 * Order row tagged ORDER, holding status strings, receiver details, shipping and payment method
 * names, float money amounts, items, coupons, area and store.
 */
package com.calbelio.app.model;

import java.util.ArrayList;
import java.util.Date;

public class MallOrder extends ListModel {

	public String sn;
	public String orderStatus;
	public String orderStatusTxt;
	public String paymentStatus;
	public String shippingStatus;
	public String consignee;
	public String phone;
	public String areaName;
	public String address;
	public String zipCode;
	public String book_amount;
	public int status;

	/**
	 * Deadlines here are Date objects, while createDate is a long.
	 */
	public Date expire;

	public Date lockExpire;

	public String memo;

	public String invoiceTitle;

	public boolean isService;

	/**
	 * Boxed, so it is null when unset, unlike the primitive isService, which defaults to false;
	 * unboxing a null throws NullPointerException.
	 */
	public Boolean isInvoice;


	public String shippingMethodName;

	public ArrayList<MallShippingMethod> shippingMethods;

	public String paymentMethodName;

	public float freight;

	public float tax;

	public float amountPaid;

	public float amount;

	public float amountPayable;

	public float couponDiscount;

	public float offsetAmount;

	public float promotionDiscount;

	public long createDate;

	public float price;

	public float point;

	public ArrayList<MallOrderItem> orderItems;

	public MallCouponCode couponCode;

	private String promotion;

	public String sysNote;

	public ArrayList<MallCouponCode> couponCodes;

	public Area area;

	public float fee;
	public MallStore store;

	public MallShippingMethod shippingMethod;
	public String statusTxt;

	
	public MallOrder() {
		this.viewType = ORDER;
	}

}
