/*
 * Income reply that is itself a page model and also nests an income page.
 */
package com.calbelio.app.model;

public class MemberIncomeResponse extends PageModel {
	public MemberIncomePage page;
}
