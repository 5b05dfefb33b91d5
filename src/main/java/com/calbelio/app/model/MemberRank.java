/*
 * Member rank holding only its name.
 */
package com.calbelio.app.model;

public class MemberRank extends BaseModel {
	public String name;
}
