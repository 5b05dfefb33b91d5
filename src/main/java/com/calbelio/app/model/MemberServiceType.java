package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

public class MemberServiceType extends BaseModel {
	public String icon;
	public String name;
	public Long parentid;
	public String sub;
	/**
	 * Cached icon bitmap; null means it has not loaded yet.
	 */
	private Bitmap img;
	public ArrayList<MemberServiceType> children = new ArrayList<MemberServiceType>();

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	/**
	 * icon is appended to a fixed prefix, so it must be a path, not a full URL.
	 */
	public void setRightItemBitmap(final ImageView imageView) {
		// A download only fills the view if the view still shows this item.
		imageView.setTag(this);
		if (img == null) {
			// load the icon asynchronously and cache it on this item
			MemberServiceTypeImageAsnyTask webTask = new MemberServiceTypeImageAsnyTask();
			Object[] params = { imageView, com.calbelio.app.base.AppConstant.server() + icon, this };
			webTask.execute(params);

		} else {
			imageView.setImageBitmap(img);
		}
	}
}
