/*
 * Text label row tagged LABEL, optionally built with its name.
 */
package com.calbelio.app.model;

public class Label extends ListModel {

	public String name;
	public int type;
	
	public Label() {
		this.viewType = LABEL;
	}
	
	public Label(String name) {
		this();
		this.name = name;
	}

}
