/*
 * Base for list rows whose items are ListModel subclasses. Subclasses get their view in the
 * constructor and fill it in bind for each item and its position.
 */
package com.calbelio.app.ui.viewholder;

import android.view.View;

import com.calbelio.app.model.ListModel;

import me.k.lib.recyclerview.RecyclerViewHolder;

public abstract class ViewHolder<T extends ListModel> extends RecyclerViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
