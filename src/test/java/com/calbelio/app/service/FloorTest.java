/*
 * Robolectric tests for the category screen and the provider list screen, run against the
 * in-process backend store that `row` and `Api` read. Each test sets the selected city or the
 * member's location, then starts an activity with intent extras. It waits for views that fill
 * asynchronously, then checks rows, labels and the intents that clicks fire.
 * `JyApplication.cityname_sel` is static state shared across tests, so the first test resets it to
 * empty once it has been read.
 */
package com.calbelio.app.service;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.ui.view.GaoDemap_Activity_;
import com.calbelio.app.ui.view.Server2FloorList_Activity_;
import com.calbelio.app.ui.view.Server2Floor_Activity_;

import org.junit.Test;

import java.util.ArrayList;

import backend.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FloorTest extends ServiceTest {

    /**
     * Turns the backend's answer for a serviceTypes row into JSON and parses it into
     * `MemberServiceType`, so the activity gets the same object a parsed response would give.
     */
    MemberServiceType type(long id) {
        return JSON.parseObject(JSON.toJSONString(Api.serviceType(backend.store, row("serviceTypes", id))), MemberServiceType.class);
    }

    /** 维修服务 with 生活配送 below: both child grids, the banner, the city's providers (none in 深圳); a child opens its list. */
    @Test
    public void categoryPageShowsGridsBannerProvidersAndOpensAType() {
        // The screen reads the selected city when it loads providers, so it has to be set before
        // `start`.
        JyApplication.cityname_sel = "广州";
        // "type" and "type1" carry categories 2 and 3; each one fills its own grid, which is why
        // both grids are later expected to hold two children.
        Intent in = new Intent().putExtra("type", type(2)).putExtra("type1", type(3)).putExtra("title", "维修服务");
        Server2Floor_Activity_ a = start(Server2Floor_Activity_.class, in);
        final LinearLayout list = (LinearLayout) a.findViewById(R.id.layout_service);
        // Providers arrive asynchronously, so the test waits for all six children before reading
        // child 3.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals("钱师傅家电维修", text(list.getChildAt(3), R.id.server_list_item_title));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.servicetopad)).getChildCount());
        GridLayout grid = (GridLayout) a.findViewById(R.id.server_2floor_grid_layout);
        assertEquals(2, grid.getChildCount());
        assertEquals(2, ((GridLayout) a.findViewById(R.id.server_2floor_grid_layout1)).getChildCount());
        assertEquals("水电维修", text(grid.getChildAt(1), R.id.grid_list_title));

        // Clicking the second cell of the first grid opens its list; the id travels as the String
        // "22", not as a number.
        grid.getChildAt(1).performClick();
        Intent next = started(a);
        assertEquals(Server2FloorList_Activity_.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("id"));

        // The same intent in another city: the banner still loads one child, but there are no
        // providers.
        JyApplication.cityname_sel = "深圳";
        final Server2Floor_Activity_ sz = start(Server2Floor_Activity_.class, in);
        // Reset once the activity has started and read the value, so later tests see no selected
        // city.
        JyApplication.cityname_sel = "";
        waitFor(() -> ((LinearLayout) sz.findViewById(R.id.servicetopad)).getChildCount() == 1);
        assertEquals(0, ((LinearLayout) sz.findViewById(R.id.layout_service)).getChildCount());
    }

    /** Providers of 维修服务 seen from near 204: the near one, the "further" label, the far one; call and map. */
    @Test
    public void typeListSplitsNearAndFarCallsAndOpensTheMap() {
        // These are the coordinates stored for service 204 (MyServiceTest asserts its lat), which
        // is why its distance reads "0m".
        at(23.2001, 113.2455);
        Server2FloorList_Activity_ a = start(Server2FloorList_Activity_.class,
                new Intent().putExtra("id", "2").putExtra("title", "维修服务"));
        // Three items are needed: the near provider, the "further" label row and the far provider.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.server_2floorlist_recycler_view), 3);
        assertEquals("钱师傅家电维修", text(row(rv, 0), R.id.server_list_item_title));
        assertEquals("0m", text(row(rv, 0), R.id.server_list_item_distance));
        assertEquals("稍远的服务", text(row(rv, 1), R.id.label_service));
        assertEquals("周师傅水电维修", text(row(rv, 2), R.id.server_list_item_title));
        assertTrue(text(row(rv, 2), R.id.server_list_item_distance).endsWith("km"));

        row(rv, 0).findViewById(R.id.server_list_call).performClick();
        // The call intent may be issued after the click returns, so the test waits until one is
        // queued before taking it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent call = started(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13800000005"), call.getData());

        menu(a, R.id.action_map);
        Intent map = started(a);
        assertEquals(GaoDemap_Activity_.class.getName(), map.getComponent().getClassName());
        // The map gets both providers of the list, near and far, under "sItems".
        assertEquals(2, ((ArrayList<?>) map.getSerializableExtra("sItems")).size());
    }

    /** Seen from far away nothing is near; the wholesale market lists the wholesaler. */
    @Test
    public void farMemberGetsTheNoneNearLabelAndWholesaleListsWholesalers() {
        // From this point no provider counts as near, so row 0 holds the none-nearby label and row
        // 1 the "further" label. The two providers then follow, giving four rows.
        at(23.40, 113.60);
        Server2FloorList_Activity_ a = start(Server2FloorList_Activity_.class, new Intent().putExtra("id", "2"));
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.server_2floorlist_recycler_view), 4);
        assertEquals("很抱歉，您附近没有相关的服务", text(row(rv, 0), R.id.label_service));
        assertEquals("稍远的服务", text(row(rv, 1), R.id.label_service));

        // A numeric "serviceType" extra instead of the "id" string selects the wholesale listing.
        Server2FloorList_Activity_ w = start(Server2FloorList_Activity_.class, new Intent().putExtra("serviceType", 2));
        rv = rows((RecyclerView) w.findViewById(R.id.server_2floorlist_recycler_view), 3);
        assertEquals("广州果蔬批发行", text(row(rv, 2), R.id.server_list_item_title));
        // `rows` only waits for at least three items, so the exact count is checked here.
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
