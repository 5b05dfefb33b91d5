/*
 * Deal listing record whose prices, counts, distance and dates all arrive as strings, so callers
 * must parse them before any arithmetic.
 */
package com.calbelio.app.model;

public class Deal extends BaseModel {

	public String deal_id;
	public String title;
	public String description;
	public String current_price;
	public String deal_h5_url;
	public String list_price;
	public String image_url;
	public String s_image_url;
	public String purchase_count;
	public String city;
	public String business_name;
	public String distance;
	public String publish_date;
	public String purchase_deadline;
}
