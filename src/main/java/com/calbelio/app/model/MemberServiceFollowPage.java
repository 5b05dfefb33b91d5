/*
 * One page of followed services; content starts as an empty list.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberServiceFollowPage extends PageModel {
	public ArrayList<MemberServiceTrackType> content = new ArrayList<MemberServiceTrackType>();
}
