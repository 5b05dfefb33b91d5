/*
 * Model holding one image string besides BaseModel's fields.
 */
package com.calbelio.app.model;

public class CustomCallDialogType extends BaseModel {

	public String image;
}
