/*
 * Downloads a bitmap off the main thread and shows it in an ImageView. Arguments come in a fixed
 * order: the view, the URL string and a MemberServiceType that may be null.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class MemberServiceImageAsnyTask extends AsyncTask<Object, Object, Object> {
	private MemberServiceType  rightVItemimg;
	
	private ImageView image;
	@Override
	protected Object doInBackground(Object... params) {
		image = (ImageView) params[0];
		String url = (String)params[1];
		rightVItemimg=(MemberServiceType) params[2];
		WebImageBuilder web=new WebImageBuilder();
		Bitmap bp=web.returnBitMap(url);
		
		return bp;		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A failed download returns null and leaves the view and the item's cache unchanged.
		if(result!=null){
			this.image.setImageBitmap((Bitmap) result);
			this.image.setTag(result);
			if(this.rightVItemimg != null)
			rightVItemimg.setImg((Bitmap) result);
		}
		
	}
}
