/*
 * Paged deal listing with total count, page, limit and deals, the list empty by default.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class DealsResponse extends BaseModel {

	public long total_count;
	public long page;
	public long limit;
	public ArrayList<Deal> deals = new ArrayList<Deal>();
}
