/*
 * Serializable message participant with id, name and head fields.
 */
package com.calbelio.app.model;

import java.io.Serializable;

public class MessageUser implements Serializable{
	public long id;
	public String name;
	public String head;
}
