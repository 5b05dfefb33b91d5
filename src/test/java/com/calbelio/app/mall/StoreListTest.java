/*
 * Robolectric tests drive the mall tab, a station's store list and the group-buy rules screen
 * against the in-process test backend. Each test starts an activity, waits for the backend data to
 * appear in its views, then checks which activity a tap starts and with which extras. The refresh
 * test edits backend rows directly before reloading, so the screen must fetch again rather than
 * reuse what it showed.
 */
package com.calbelio.app.mall;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.AboutTuanActivity_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.ui.StoreListActivity_;
import com.calbelio.app.ui.fragment.MallFragment;
import com.calbelio.app.ui.fragment.StoreListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreListTest extends MallTest {

    /** The mall tab's station row opens the stores of station 205 (within 3 km, nearest first); a store row opens its store. */
    @Test
    public void mallTabOpensTheStoresOfAStation() {
        MainActivity_ main = start(MainActivity_.class);
        main.findViewById(R.id.tab_mall).performClick();
        Fragment mall = null;
        // Keeps the last MallFragment among the attached fragments; if the tab click attached
        // none, mall stays null and the next line fails with a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MallFragment) mall = f;
        RecyclerView tab = mall.getView().findViewById(R.id.recyclerView);
        rows(tab, 2);
        ((View) row(tab, R.id.server_list_item_title, "白云服务站").getParent().getParent()).performClick();
        // The intent recorded for the station row's click is captured here and handed unchanged to
        // the list screen below, so that screen reads exactly the extras the mall tab sent.
        Intent in = started(main);
        assertEquals(StoreListActivity_.class.getName(), in.getComponent().getClassName());
        // Read as an int with default 0, so a missing or differently typed extra fails as 0 rather
        // than passing.
        assertEquals(205, in.getIntExtra("station", 0));

        StoreListActivity_ a = start(StoreListActivity_.class, in);
        RecyclerView rv = rows(list(a), 2);
        // Loading is asynchronous, so the test waits for the first row's text before checking the
        // count and the order of the two stores.
        waitFor(() -> contains(row(rv, 0), "江南水果直供"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(contains(row(rv, 1), "李四便利店"));
        row(rv, 1).performClick();
        Intent store = started(a);
        assertEquals(StoreActivity_.class.getName(), store.getComponent().getClassName());
        assertEquals(12L, store.getLongExtra("id", 0));
    }

    /** A refresh after the station's stores closed empties the screen. */
    @Test
    public void refreshWithoutStoresEmptiesTheScreen() {
        StoreListActivity_ a = start(StoreListActivity_.class, new Intent().putExtra("station", 205));
        RecyclerView rv = rows(list(a), 2);
        waitFor(() -> rv.getChildCount() == 2);
        // Clears applyStore on every services row in the backend, so the next load finds no stores
        // for station 205.
        for (JSONObject r : backend.store.rows("services")) r.put("applyStore", 0);
        // Calls onRefresh directly on each StoreListFragment, standing in for the swipe gesture.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof StoreListFragment) ((StoreListFragment) f).onRefresh();
        settled("/api/memberservice/listServiceType1");
        // Runs the main looper's pending work so the adapter update posted after the response
        // reaches the views before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        // Both counts are checked: an adapter count of 0 alone could leave stale child views on
        // screen.
        assertEquals(0, rv.getChildCount());
    }

    /** Minimum order and shipping rules of store 11918. */
    @Test
    public void aboutTuanShowsTheRulesOfStore11918() {
        AboutTuanActivity_ a = start(AboutTuanActivity_.class);
        // The text is waited on until it contains "起拍", which shows the rules have replaced
        // whatever the view held before loading.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.current_version).contains("起拍"));
        String t = text(a.getWindow().getDecorView(), R.id.current_version);
        // Passing t as the message shows the actual text on failure; the expected rules are a
        // 50.00 minimum, 10.00 shipping below 100.00 and free shipping from 199.00.
        assertTrue(t, t.contains("¥ 50.00 元起拍；\n　　购买 100.00元 以下 运费 10.00元；\n　　满 199.00元 免运费。"));
    }
}
