/*
 * Home page payload: labels, top, middle and bottom banners, several product lists, apps, and
 * service type and track lists.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MainIndexResponse extends BaseModel {

	public String label1;
	public Banner topAd;
	/**
	 * A list of lists, where each inner list is one group of products.
	 */
	public ArrayList<ArrayList<MallProduct>> productList;
	public String label2;
	public ArrayList<MallProduct> products1;
	public String label3;
	public ArrayList<MallProduct> products2;
	public String label4;
	public ArrayList<MallProduct> products3;
	public Banner midAd;
	public ArrayList<MallProduct> products4;

	public Banner bottomAd;

	public ArrayList<App> apps;

	public ArrayList<MemberServiceType> serviceTypes; //服务
	public ArrayList<MemberServiceTrackType> memberserviceList;//用户
	public ArrayList<MemberServiceTrackType> pmemberserviceList;//商户

	public ArrayList<MemberServiceType> mstype ;//新服务
	
}
