/*
 * Reply carrying a single message entity from the dao layer.
 */
package com.calbelio.app.model;

import com.calbelio.app.dao.entity.Message;

public class MessageResponse extends BaseModel {
	public Message message;
}
