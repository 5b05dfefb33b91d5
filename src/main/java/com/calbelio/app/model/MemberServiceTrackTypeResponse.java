/*
 * Service reply with two service lists, both starting empty, and a parent service that starts
 * null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberServiceTrackTypeResponse extends BaseModel {
	public ArrayList<MemberServiceTrackType> memberservice = new ArrayList<MemberServiceTrackType>();
	public ArrayList<MemberServiceTrackType> memberservice1 = new ArrayList<MemberServiceTrackType>();
	public MemberServiceTrackType parentservice=null;
}
