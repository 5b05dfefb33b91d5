/*
 * Label row tagged APPLABEL; the one-argument constructor chains to this() so the view type is set
 * first.
 */
package com.calbelio.app.model;

public class AppLabel extends ListModel {

	public String name;
	public int type;
	
	public AppLabel() {
		this.viewType = APPLABEL;
	}
	
	public AppLabel(String name) {
		this();
		this.name = name;
	}

}
