/*
 * List item that groups service types into a single row of view type 4, keeping the given list
 * itself.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MemberServiceTypeWrapper extends ListModel {

	public ArrayList<MemberServiceType> serviceTypes;

	public MemberServiceTypeWrapper(ArrayList<MemberServiceType> serviceTypes) {
		viewType = 4;
		this.serviceTypes = serviceTypes;
	}
}
