/*
 * Response wrapper holding the list of Area records, null until assigned.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class AreaResponse extends BaseModel {
	
	public ArrayList<Area> areas;
}
