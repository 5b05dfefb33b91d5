/*
 * Reply with two service-type lists and one service list, all starting as empty lists rather than
 * null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberServiceTypeResponse extends BaseModel {
	public ArrayList<MemberServiceType> memberservicetype = new ArrayList<MemberServiceType>();
	public ArrayList<MemberServiceType> mstype = new ArrayList<MemberServiceType>();
	public ArrayList<MemberServiceTrackType> memberservice = new ArrayList<MemberServiceTrackType>();
}
