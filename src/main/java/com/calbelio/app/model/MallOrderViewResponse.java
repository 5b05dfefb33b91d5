/*
 * Order detail payload with the order, its shippings, complaint, refunds, total, mid, member
 * service, station and a store flag.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallOrderViewResponse extends BaseModel {

	public boolean success;
	public MallOrder order;
    public ArrayList<MallShipping> shippings;

	public MallOrderComplaint complaint;
    public MallOrderRefunds refunds;
    public float totalAmount;
	public long mid;
	public MemberService memberService;
	public MemberServiceTrackType station;//系统派送站点
	public boolean store;//判断是不是商家
}
