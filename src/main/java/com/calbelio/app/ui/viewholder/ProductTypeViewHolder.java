/*
 * Binds a ProductType to a category cell: the name goes into the TextView, and the icon, turned
 * into a URI by Image.toUri, is loaded by Glide into the ImageView. The holder is the click
 * listener of the whole cell.
 */
package com.calbelio.app.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.model.ProductType;
import com.calbelio.app.util.Image;

/**
 * Category cell: icon over name. A tap goes to the adapter's onViewClick.
 */
public class ProductTypeViewHolder extends ViewHolder<ProductType> {

    ImageView icon;
    TextView name;

    public ProductTypeViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ProductType item, int position) {
        name.setText(item.name);
        // Glide ties the request to this ImageView, so when the cell is recycled the earlier icon
        // request is replaced. No error placeholder is set here.
        Glide.with(itemView.getContext()).load(Image.toUri(item.icon)).into(icon);
    }
}
