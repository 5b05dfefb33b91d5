/*
 * Base fields code, msg and id shared by the model classes, which are Serializable.
 */
package com.calbelio.app.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

	public int code;
	public String msg;
	public long id;
	
}
