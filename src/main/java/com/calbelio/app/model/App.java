/*
 * List row for an app entry, tagged APP, with selected starting false.
 */
package com.calbelio.app.model;

public class App extends ListModel {

	public String name;
	public String icon;
	public String id;
	public String url;
	public boolean selected = false;

	public App() {
		this.viewType = APP;
	}

}
