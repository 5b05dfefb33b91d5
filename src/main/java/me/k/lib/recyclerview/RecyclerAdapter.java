/*
 * Base adapter that lets subclasses build view holders and registers itself as each holder's click
 * listener. It hands binding to the holder's own bind method, and subclasses still supply
 * onViewClick.
 */
package me.k.lib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RecyclerAdapter<VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH>
    implements RecyclerViewHolder.OnClickListener {

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH viewHolder = onCreateRecyclerViewHolder(parent, viewType);
        if (viewHolder != null) {
            viewHolder.setOnClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(position);
    }

    public abstract VH onCreateRecyclerViewHolder(ViewGroup parent, int viewType);
}
