/*
 * Contract for ad items that expose a url and a path string.
 */
package com.calbelio.app.model;

public interface ADInterface {

	public String getUrl();
	
	public String getPath();
}
