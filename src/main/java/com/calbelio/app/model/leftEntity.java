/*
 * Bean for one clickable item: id, name, sort, two icon URLs, click type and link, section name,
 * and a cached Bitmap. setRightItemBitmap fills an ImageView from that cache. When the cache is
 * empty, it starts a RightVItemImageAsnyTask, which stores the download back through setImg, so
 * later calls reuse the bitmap instead of downloading again.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class leftEntity {
    private String id;
    private String name;
    private String sort;
    private String icon_url;
    private String rightsection;
    private String small_icon_url;
    private String click_type;
    private String click_link;
    /**
     * Filled by setImg, which RightVItemImageAsnyTask calls after a successful download. While it
     * is null, every setRightItemBitmap call starts a new download.
     */
    private Bitmap img;
    public String getClick_link() {
        return click_link;
    }

    public String getClick_type() {
        return click_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getRightsection() {
        return rightsection;
    }

    public String getSmall_icon_url() {
        return small_icon_url;
    }

    public String getSort() {
        return sort;
    }

    public void setClick_link(String click_link) {
        this.click_link = click_link;
    }

    public void setClick_type(String click_type) {
        this.click_type = click_type;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the cache; the next setRightItemBitmap shows this bitmap synchronously.
     */
    public void setImg(Bitmap img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Must run on the UI thread, because AsyncTask.execute and ImageView updates both require it.
     */
    public void setRightItemBitmap(ImageView image){
        // A download only fills the view if the view still shows this entity.
        image.setTag(this);
        // Only icon_url is fetched here; small_icon_url plays no part in this method.
        if(img == null){

            RightVItemImageAsnyTask webTask = new RightVItemImageAsnyTask();
            // The array order (view, URL, entity) must match the casts in
            // RightVItemImageAsnyTask.doInBackground.
            webTask.execute(new Object[]{image,icon_url,this});

        }else{
            // The cached bitmap is shown immediately, and the view's tag stays on this entity.
            image.setImageBitmap(img);

        }
    }

    public void setRightsection(String rightsection) {
        this.rightsection = rightsection;
    }

    public void setSmall_icon_url(String small_icon_url) {
        this.small_icon_url = small_icon_url;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }


}
