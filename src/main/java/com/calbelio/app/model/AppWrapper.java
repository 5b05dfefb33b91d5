/*
 * Groups several App rows into one list row, also tagged APP.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class AppWrapper extends ListModel {

	public ArrayList<App> apps;
	
	public AppWrapper(ArrayList<App> apps) {
		this.viewType = APP;
		this.apps = apps;
	}
}
