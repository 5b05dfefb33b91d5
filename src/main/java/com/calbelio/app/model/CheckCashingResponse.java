/*
 * Response wrapper holding one page of CheckCashing records.
 */
package com.calbelio.app.model;

public class CheckCashingResponse extends BaseModel {

	public CheckCashingPage page;
}
