/*
 * Helpers for the account tests. They type and click straight on views, fire toolbar menu items
 * through BaseToolbarActivity, wait for a screen to finish or a list to reach a row count, and
 * read members from the backend store.
 */
package com.calbelio.app.account;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.AppTest;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests. */
abstract class AccountTest extends AppTest {

    JSONObject member(long id) {
        return backend.store.get("members", id);
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the toolbar menu item id. */
    static void menu(Activity a, int id) {
        ((BaseToolbarActivity) a).onMenuItemClick(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    static void finished(final Activity a) {
        // Finishing is the sign that an asynchronous submit came back, so tests wait for it before
        // checking the store.
        waitFor(a::isFinishing);
    }

    /** The list of a fragment screen once it holds n rows. */
    static RecyclerView rows(Activity a, final int n) {
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** The laid-out view of row pos. */
    static View row(RecyclerView rv, int pos) {
        // The list is measured and laid out by hand at 480 by 4000 px so rows get bound. Pos must
        // fall within the laid-out rows, else no holder is found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
