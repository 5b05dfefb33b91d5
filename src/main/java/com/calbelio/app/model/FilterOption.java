/*
 * Filter choice with a selected flag and a view id. One constructor gives a string value and the
 * other a min-to-max range, leaving the unused part null or 0.
 */
package com.calbelio.app.model;

public class FilterOption extends BaseModel {

	public boolean selected;
	public int viewId;
	public String name;
	public String value;
	public float min;
	public float max;

	public FilterOption(int viewId, String name, String value) {
		this.viewId = viewId;
		this.name = name;
		this.value = value;
	}
	
	public FilterOption(int viewId, String name, float min, float max) {
		this.viewId = viewId;
		this.name = name;
		this.min = min;
		this.max = max;
	}
}
