/*
 * Empty marker event whose class alone carries the meaning.
 */
package com.calbelio.app.event;

public class FragmentEvent {
	public FragmentEvent() {

	}
}
