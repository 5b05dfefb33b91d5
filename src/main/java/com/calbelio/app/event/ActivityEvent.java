/*
 * Event object carrying one foreground flag, set at construction.
 */
package com.calbelio.app.event;

public class ActivityEvent {


	public boolean foreground;

	public ActivityEvent(boolean foreground) {
		this.foreground = foreground;
	}
}
