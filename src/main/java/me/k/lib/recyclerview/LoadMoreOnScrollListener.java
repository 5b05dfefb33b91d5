package me.k.lib.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Asks for more when a downward scroll reaches the end of the list.
 */
public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private Listener listener;

    public LoadMoreOnScrollListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            listener.onLoadMore(recyclerView);
        }
    }
}
