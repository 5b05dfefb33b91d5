/*
 * Draws light-gray horizontal lines of a fixed pixel height between the items of a vertical
 * RecyclerView. getItemOffsets reserves gaps of that height, and onDraw paints rectangles exactly
 * in those gaps. Both use hasLineBelow and the same first-item rule, so the painted lines and the
 * reserved space always match.
 */
package com.calbelio.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal lines between the items of a vertical list, height in dp (1 by default); optionally
 * one above the first item and one below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean showFirst, showLast;

    public DividerItemDecoration(Context context, boolean showFirst, boolean showLast) {
        this(context, 1, showFirst, showLast);
    }

    public DividerItemDecoration(Context context, int heightDp, boolean showFirst, boolean showLast) {
        // Converts dp to pixels, rounded and at least 1: 1 dp at density 1.5 gives 2 px, and 0 dp
        // still gives 1 px.
        this.height = Math.max(1, Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        this.showFirst = showFirst;
        this.showLast = showLast;
        paint.setColor(0xffe5e5e5);
    }

    private boolean hasLineBelow(int position, RecyclerView parent) {
        // Every item but the last gets a line below it; the last gets one only with showLast.
        return showLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION)
            return;
        // Only item 0 can get a top gap, and only with showFirst.
        outRect.set(0, position == 0 && showFirst ? height : 0, 0, hasLineBelow(position, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY makes the lines move with items during animations; including the
            // margins puts the line outside the item's margin box.
            int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            if (position == 0 && showFirst)
                c.drawRect(left, top - height, right, top, paint);
            if (hasLineBelow(position, parent))
                c.drawRect(left, bottom, right, bottom + height, paint);
        }
    }
}
