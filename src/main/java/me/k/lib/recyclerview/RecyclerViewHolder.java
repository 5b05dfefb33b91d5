/*
 * View holder that turns a view click into an OnClickListener callback carrying the adapter
 * position and item id; bind does nothing unless overridden.
 */
package me.k.lib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnClickListener onClickListener;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void bind(int position) {
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before a listener is set are dropped, and the position can be
        // RecyclerView.NO_POSITION while the item is being removed.
        if (this.onClickListener != null) {
            this.onClickListener.onViewClick(v, getAdapterPosition(), getItemId());
        }
    }

    public interface OnClickListener {
        void onViewClick(View v, int position, long id);
    }
}
