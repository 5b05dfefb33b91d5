package com.calbelio.app.coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.AppTest;
import com.calbelio.app.R;

import me.k.lib.net.VolleyClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the coupon tests: lists of a screen's fragments and their rows. */
abstract class CouponTest extends AppTest {

    /** The list of the first fragment of the screen that is of type and (for store lists) has arg store. */
    static RecyclerView list(FragmentActivity a, Class<?> type, boolean store) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && (f.getArguments() != null && f.getArguments().getBoolean("store")) == store)
                return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        fail("no " + type.getSimpleName());
        return null;
    }

    /** Waits until the list holds n rows. */
    static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** The laid-out view of row pos. */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The row whose R.id.name shows name. */
    static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (name.equals(text(row(rv, i), R.id.name))) return row(rv, i);
        fail("no row " + name);
        return null;
    }

    /** Lists are cached for 4 s; a later refresh asks the server again: as when those 4 s have passed. */
    static void cacheAged() {
        VolleyClient.getCache().clear();
    }
}
