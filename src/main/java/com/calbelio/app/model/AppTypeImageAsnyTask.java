/*
 * Downloads an AppType's image in the background. doInBackground fetches the bitmap with
 * WebImageBuilder. onPostExecute runs on the UI thread, caches the bitmap on the AppType, and
 * shows it only if the ImageView is still tagged with that item.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class AppTypeImageAsnyTask extends AsyncTask<Object, Object, Object> {
	private ImageView image;
	private AppType appItemimg;
	
	@Override
	protected Object doInBackground(Object... params) {
		image = (ImageView) params[0];
		String url = (String) params[1];
		appItemimg=(AppType) params[2];
		WebImageBuilder builder = new WebImageBuilder();
		Object object = builder.returnBitMap(url);
		return object;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result leaves img unset, so the next bind starts another download.
		if (result != null) {
			// A reused row's view now shows another item and keeps its image.
			if (image.getTag() == appItemimg) {
				image.setImageBitmap((Bitmap) result);
				// Once the view is retagged with the bitmap, any other pending task for this view
				// no longer matches.
				image.setTag(result);
			}
			if(appItemimg!=null){
				appItemimg.setImg((Bitmap)result);
			}
			}
	}
	
}
