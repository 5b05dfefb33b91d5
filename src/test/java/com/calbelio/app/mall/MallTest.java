package com.calbelio.app.mall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.AppTest;
import com.calbelio.app.R;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the mall tests: the rows of a screen's list. */
abstract class MallTest extends AppTest {

    static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    /** Waits until the list holds at least n rows. */
    static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    /** The view of row pos (scrolled to it first). */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
