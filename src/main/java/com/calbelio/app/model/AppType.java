/*
 * Model for an app type with name, icon, url, action, intro and nested apps. It also holds a
 * cached Bitmap, which setRightItemBitmap shows at once or else fetches through
 * AppTypeImageAsnyTask.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

public class AppType extends BaseModel {

	public String name;
	public String icon;
	public String url;
	public String action;
	public String intro;
	public ArrayList<AppType> apps = new ArrayList<AppType>();
	private Bitmap img;

	public Bitmap getImg() {
		return img;
	}
	public void setImg(Bitmap img) {
		this.img = img;
	}
	public void setRightItemBitmap(ImageView imageview){
		// A download only fills the view if the view still shows this item.
		imageview.setTag(this);
		// Each call made while img is null starts its own download; a successful download fills
		// img, so later calls skip the network.
		if(img==null){
			AppTypeImageAsnyTask webTask =  new AppTypeImageAsnyTask();
			Object[] params = {imageview,com.calbelio.app.base.AppConstant.server()+icon,this};
			webTask.execute(params);

		}else{
			imageview.setImageBitmap(img);
		}
	}
}
