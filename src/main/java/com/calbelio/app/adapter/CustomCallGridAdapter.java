/*
 * Feeds a grid with one image cell per element of the supplied list. Each cell's views are created
 * once and reused through a holder kept as the view's tag, and every bind loads that element's
 * image into the cell with Glide.
 */
package com.calbelio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

public class CustomCallGridAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so getCount always reports the caller's list size at the
     * moment it is asked.
     */
    private final ArrayList<CustomCallDialogType> produtlist;

    public CustomCallGridAdapter(Context context, ArrayList<CustomCallDialogType> produtlist) {
        this.produtlist = produtlist;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return produtlist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means the grid has no recycled cell to offer, so one is inflated and
        // its ImageView looked up once; recycled cells take the holder from their tag and skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the item layout's root layout parameters are not
            // resolved against the grid.
            convertView = mInflater.inflate(R.layout.customcall_item, null);
            holder.customcall_click_img = (ImageView) convertView
                    .findViewById(R.id.customcall_click_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomCallDialogType produt = produtlist.get(position);

        // Each bind starts a fresh Glide load into the same ImageView, so a recycled cell shows
        // the image for its new position.
        Glide.with(context).load(Image.toUri(produt.image)).into(holder.customcall_click_img);

        return convertView;
    }

    class ViewHolder {

        ImageView customcall_click_img;
    }

}
