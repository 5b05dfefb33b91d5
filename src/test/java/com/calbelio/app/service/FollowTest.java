/*
 * Tests for two screens that both host a `MemberServiceFollowFragment`: the favourites screen
 * showing a member's followed providers, and the service search results. `list` digs the
 * fragment's recycler view out of either activity, and the shared `ServiceTest` helpers bind and
 * read its rows.
 */
package com.calbelio.app.service;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.calbelio.app.R;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.ui.MemberFavActivity_;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.fragment.MemberServiceFollowFragment;
import com.calbelio.app.ui.view.Service_Detail_Activity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FollowTest extends ServiceTest {

    /**
     * Scans the attached fragments. If none is a follow fragment, it throws an `AssertionError` so
     * the test fails with a message instead of a null dereference.
     */
    static RecyclerView list(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MemberServiceFollowFragment) return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no services list");
    }

    /** 李四's followed providers; a row opens its page. */
    @Test
    public void followedProviders() {
        // Member 2 follows exactly one provider, so the list must hold a single row.
        login(2);
        MemberFavActivity_ a = start(MemberFavActivity_.class);
        RecyclerView rv = rows(list(a), 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("江南水果直供", text(row(rv, 0), R.id.server_list_item_title));
        row(rv, 0).performClick();
        Intent next = started(a);
        assertEquals(Service_Detail_Activity_.class.getName(), next.getComponent().getClassName());
        // The row's model is passed on under "chid", and its id identifies the provider opened
        // (201).
        assertEquals(201, ((MemberServiceTrackType) next.getSerializableExtra("chid")).id);
    }

    /** Searching services lists the matching providers. */
    @Test
    public void serviceSearchResults() {
        // Type 1 makes the search screen look up services.
        ProductSearchActivity_ a = start(ProductSearchActivity_.class, new Intent().putExtra("type", 1));
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_contact).getActionView();
        // Passing true submits the query, which starts the search.
        search.setQuery("维修", true);
        final RecyclerView rv = list(a);
        // The condition also checks row 1's title, so the assertion below runs only once the
        // result rows are bound.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && "周师傅水电维修".equals(text(row(rv, 1), R.id.server_list_item_title)));
        assertEquals("钱师傅家电维修", text(row(rv, 0), R.id.server_list_item_title));
    }
}
