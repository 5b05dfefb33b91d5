/*
 * Service list reply with a top banner and a service list that starts empty.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberServiceTypeListResponse extends BaseModel {
	public Banner topAd;
	public ArrayList<MemberServiceTrackType> memberservice = new ArrayList<MemberServiceTrackType>();
}
