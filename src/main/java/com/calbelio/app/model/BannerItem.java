/*
 * Banner image entry that exposes url and path through ADInterface, plus content text.
 */
package com.calbelio.app.model;

/**
 * 图片
 */
public class BannerItem extends BaseModel implements ADInterface{
	public String url;
	public String path;
	public String content;

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getPath() {
		return path;
	}
}
