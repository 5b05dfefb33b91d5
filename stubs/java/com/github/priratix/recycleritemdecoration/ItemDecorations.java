// Stand-in for the recycler-item-decoration library (ItemDecorations), which Maven Central does not
// serve: not the real library. vertical(ctx).type(viewType, drawableRes).create() draws that drawable
// as a divider under each row of that view type.
package com.github.priratix.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemDecorations {
    public static Builder vertical(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<Drawable> dividers = new SparseArray<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder type(int viewType, int drawableRes) {
            dividers.put(viewType, ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public RecyclerView.ItemDecoration create() {
            return new Divider(dividers);
        }
    }

    static class Divider extends RecyclerView.ItemDecoration {
        private final SparseArray<Drawable> dividers;

        Divider(SparseArray<Drawable> dividers) {
            this.dividers = dividers;
        }

        private Drawable divider(View child, RecyclerView parent) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            return holder == null ? null : dividers.get(holder.getItemViewType());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Drawable d = divider(view, parent);
            outRect.set(0, 0, 0, d == null ? 0 : Math.max(0, d.getIntrinsicHeight()));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Drawable d = divider(child, parent);
                if (d == null) {
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                d.setBounds(left, top, right, top + Math.max(0, d.getIntrinsicHeight()));
                d.draw(c);
            }
        }
    }
}
