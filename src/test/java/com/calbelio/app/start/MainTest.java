/*
 * Tests the main screen: its startup push binding, tab switching, and the message count shown on
 * the app tab. It also covers the lists of the home, mall, services and my tabs. `fragment` finds
 * a tab's fragment among those attached, and `listOf` waits until its list has been filled from
 * the backend. The store is checked for side effects: a push binding after startup, a cart row
 * after adding a product.
 */
package com.calbelio.app.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calbelio.app.AppTest;
import com.calbelio.app.R;
import com.calbelio.app.event.MessageCountEvent;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.fragment.IndexFragment;
import com.calbelio.app.ui.fragment.MallFragment;
import com.calbelio.app.ui.fragment.MyFragment;
import com.calbelio.app.ui.fragment.ServiceFragment;
import com.calbelio.app.ui.view.Server2Floor_Activity_;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    @Test
    public void startBindsPushForTheStoredMember() {
        // The member id is stored before startup so `onCreate` binds push for member 3.
        new MemberPrefs_(app).id().put(3L);
        // greenrobot EventBus throws when an already-registered subscriber registers again, so the
        // app is unregistered before `onCreate` runs a second time.
        EventBus.getDefault().unregister(app);
        app.onCreate();
        waitFor(() -> !backend.store.where("pushBindings", "memberId", 3).isEmpty());
    }

    @Test
    public void tabsSwitchAndTheAppTabShowsTheMessageCount() {
        MainActivity_ main = start(MainActivity_.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tabs are clicked in this order, each paired with the pager page it must select. Ending
        // on home also checks switching back to page 0.
        int[] tabs = {R.id.tab_mall, R.id.tab_serivce, R.id.tab_app, R.id.tab_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        // A count of 5 is stored as the app tab's tag.
        EventBus.getDefault().post(countOf(5));
        RadioButton appTab = main.findViewById(R.id.tab_app);
        assertEquals(5L, ((Number) appTab.getTag()).longValue());
        // A zero count clears the tag to null.
        EventBus.getDefault().post(countOf(0));
        assertEquals(null, appTab.getTag());
    }

    @Test
    public void homeTabShowsTheIndexAndAddsAProductToTheCart() {
        login(1);
        RecyclerView list = listOf(start(MainActivity_.class), IndexFragment.class);
        // The first lookup only requires the product to be present in the home list.
        row(list, R.id.product_listview, "鲁花花生油 5L×4");
        View cart = row(list, R.id.cart_lay, "金龙鱼花生油 5L");
        cart.performClick();
        // Clicking the cart button of product 1010 adds a cart row, asynchronously, owned by the
        // logged-in member 1.
        waitFor(() -> !backend.store.where("cartItems", "productId", 1010).isEmpty());
        assertEquals(1, backend.store.where("cartItems", "productId", 1010).get(0).getLongValue("memberId"));
    }

    @Test
    public void homeTabServiceTypeOpensItsFloor() {
        MainActivity_ main = start(MainActivity_.class);
        ViewGroup grid = (ViewGroup) row(listOf(main, IndexFragment.class), R.id.grid_layout, "家政服务");
        // Clicks the grid cell whose views contain the category name.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (contains(grid.getChildAt(i), "家政服务")) grid.getChildAt(i).performClick();
        }
        Intent floor = started(main);
        assertEquals(Server2Floor_Activity_.class.getName(), floor.getComponent().getClassName());
        assertEquals("家政服务", floor.getStringExtra("title"));
        // The floor receives the category model itself, not only its title.
        assertEquals("家政服务", ((MemberServiceType) floor.getSerializableExtra("type")).name);
    }

    @Test
    public void mallTabShowsTheMall() {
        MainActivity_ main = start(MainActivity_.class);
        main.findViewById(R.id.tab_mall).performClick();
        RecyclerView list = listOf(main, MallFragment.class);
        row(list, R.id.name, "水果");
    }

    @Test
    public void servicesTabShowsTheServiceTypes() {
        MainActivity_ main = start(MainActivity_.class);
        main.findViewById(R.id.tab_serivce).performClick();
        RecyclerView list = listOf(main, ServiceFragment.class);
        row(list, R.id.grid_layout, "家政服务");
    }

    @Test
    public void myTabShowsTheMember() {
        login(1);
        MainActivity_ main = start(MainActivity_.class);
        Fragment my = fragment(main, MyFragment.class);
        waitFor(() -> contains(my.getView(), "张三"));
        assertTrue(contains(my.getView(), "积分：1200"));
    }

    private static MessageCountEvent countOf(long count) {
        MessageCountEvent event = new MessageCountEvent();
        event.count = count;
        return event;
    }

    /**
     * Returns the first attached fragment of that class, or fails the test when there is none.
     */
    private static Fragment fragment(MainActivity_ main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The tab's list once the stand-in's answer filled it. */
    private static RecyclerView listOf(MainActivity_ main, Class<?> type) {
        Fragment tab = fragment(main, type);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // Waits until the adapter exists and holds more than one item before the list counts as
        // filled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }
}
