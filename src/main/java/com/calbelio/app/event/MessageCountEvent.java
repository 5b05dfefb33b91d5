/*
 * Event holding a count and an int type, both unset until assigned.
 */
package com.calbelio.app.event;

public class MessageCountEvent {

	public long count;
	public int type;
}
