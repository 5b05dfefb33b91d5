/*
 * Mall page payload with a top banner, product categories, service types and track lists; mstype
 * starts empty rather than null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MainMallResponse extends BaseModel {

	public Banner topAd;
	public ArrayList<ProductType> categoies;


	public ArrayList<MemberServiceType> mstype=new ArrayList<MemberServiceType>();
	public ArrayList<MemberServiceTrackType> memberserviceList;
	public ArrayList<MemberServiceTrackType> stationList;
	public MemberServiceType memberServiceType;


}
