/*
 * Downloads a service item's icon in the background and, on the main thread, shows it only if the
 * view's tag is still that item. Arguments are the ImageView, the URL and the
 * MemberServiceTrackType whose setRightItemBitmap set the tag.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class MemberServiceTrackImageAsnyTask extends AsyncTask<Object, Object, Object> {
	private MemberServiceTrackType  rightVItemimg;
	
	private ImageView image;
	@Override
	protected Object doInBackground(Object... params) {
		image = (ImageView) params[0];
		String url = (String)params[1];
		rightVItemimg=(MemberServiceTrackType) params[2];
		WebImageBuilder web=new WebImageBuilder();
		Bitmap bp=web.returnBitMap(url);
		
		return bp;		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(result!=null){
			// A reused row's view now shows another item and keeps its image.
			if(this.image.getTag() == this.rightVItemimg){
				this.image.setImageBitmap((Bitmap) result);
				// Retagging with the bitmap means any later result for this item no longer matches
				// this view.
				this.image.setTag(result);
			}
			// The item keeps the bitmap even if the view moved on, so its next bind shows it
			// without downloading.
			if(this.rightVItemimg != null)
			rightVItemimg.setImg((Bitmap) result);
		}
		
	}
}
