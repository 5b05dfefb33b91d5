/*
 * List row whose view type comes from its constructor; the no-argument constructor leaves it at 0.
 */
package com.calbelio.app.model;

public class Index extends ListModel {

	public String name;
	public String icon;
	
	public Index() {

	}
	
	public Index(int viewType) {
		
		this.viewType = viewType;
	}
}
