/*
 * Downloads a bitmap for a leftEntity in the background through WebImageBuilder.returnBitMap. Back
 * on the UI thread, it caches the bitmap on the entity and shows it in the ImageView if that view
 * still belongs to the entity. leftEntity.setRightItemBitmap starts the task, after tagging the
 * view with the entity.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 异步加载条目图片并缓存到对应实体的任务
 *
 */
public class RightVItemImageAsnyTask extends AsyncTask<Object,Object,Object> {

    private ImageView image;
    private leftEntity rightVItemimg;
    @Override
    protected Object doInBackground(Object... params) {
        image = (ImageView)params[0];
        String url = (String)params[1];
        rightVItemimg = (leftEntity)params[2];
        WebImageBuilder builder = new WebImageBuilder();

        return builder.returnBitMap(url);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result leaves both the view and the entity untouched, so img stays null and the
        // next setRightItemBitmap call starts another download.
        if(result != null){
            // A reused row's view now shows another entity and keeps its image.
            if(image.getTag() == rightVItemimg){
                image.setImageBitmap((Bitmap)result);
                // From here the tag is the Bitmap and no longer the entity, so another task that
                // finishes later for the same entity will not pass the identity check.
                image.setTag(result);
            }
            // The entity caches the bitmap even when its view was reused, so a later
            // setRightItemBitmap shows it without downloading again.
            if(rightVItemimg != null){
                rightVItemimg.setImg((Bitmap)result);
            }
        }
    }
}
