/*
 * Event pairing a Message entity with an int type code.
 */
package com.calbelio.app.event;

import com.calbelio.app.dao.entity.Message;

public class MessageEvent {
	public MessageEvent(){

	}

	public Message message;
	public int type;
}
