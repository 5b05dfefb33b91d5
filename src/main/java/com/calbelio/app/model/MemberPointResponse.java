/*
 * Points reply that is a page model and also nests a point page.
 */
package com.calbelio.app.model;

public class MemberPointResponse extends PageModel {
	public MemberPointPage page;
}
