/*
 * Order confirmation payload: receiver, orders, total, cart token, payment method, point balances,
 * order id, payment flags and service receives.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallOrderResponse extends BaseModel{

	public MallReceiver receiver;
	public ArrayList<MallOrder> orders;
	public float totalAmount;
	public String cartToken;
	public long paymentMethodId;

	public String itemIds;
	public long usePoint;
	public long memberPoint;
	public long orderId;
	public boolean isCash;
	public boolean isOnlinePayment;
	public boolean quick;

	public ArrayList<MemberServiceTrackType> serviceReceives;

}
