/*
 * Response with a title, description, image, url and a Member.
 */
package com.calbelio.app.model;

public class HongBaoResponse extends BaseModel {

	public String title;
	public String desc;
	public String img;
	public String url;
	public Member member;
	
}
