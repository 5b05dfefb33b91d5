/*
 * Refund record carrying only a status string.
 */
package com.calbelio.app.model;

public class MallOrderRefunds extends BaseModel {
	public String status;
}
