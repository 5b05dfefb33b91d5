/*
 * Covers the app's launch surfaces: the home tab's app chooser, in-app web pages, the phone top-up
 * check and the link router AppUtils.redirect with its map fallback, plus the click log. Most
 * checks read the intent a screen started and then start the target with it, so each step follows
 * the real hand-off. Lists and grids are given a size with layout() before their rows or cells are
 * looked up.
 */
package com.calbelio.app.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.calbelio.app.AppTest;
import com.calbelio.app.R;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.OrderViewActivity_;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.ServiceSelActivity_;
import com.calbelio.app.ui.fragment.IndexFragment;
import com.calbelio.app.ui.view.AppWebview_Activity_;
import com.calbelio.app.ui.view.GaoMapViewActivity_;
import com.calbelio.app.ui.view.IndexAppSel_Activity_;
import com.calbelio.app.ui.view.MemberOfferServiceActivity_;
import com.calbelio.app.ui.view.PhonePayment_Activity_;
import com.calbelio.app.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends AppTest {

    /**
     * Measures and lays out the view at an exact 480×4000, so a list binds enough rows for
     * findViewHolderForAdapterPosition and getChildAt to find them.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /**
     * Runs a toolbar menu item's action as if it were tapped.
     */
    static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The home apps: unselect two in the chooser; the choice is kept in prefs and the home tab shows it. */
    @Test
    public void chooseTheHomeApps() {
        MainActivity_ main = start(MainActivity_.class);
        IndexFragment home = null;
        // The home tab is the IndexFragment among the main screen's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof IndexFragment) home = (IndexFragment) f;
        final RecyclerView rv = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 3);
        layout(rv);
        // The "more" label in row 1 opens the app chooser for a result.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.labelmore).performClick();
        ShadowActivity.IntentForResult request;
        // Other screens may have been started for a result first. Skip them, including intents
        // with no component, until the chooser's request is reached.
        do request = shadowOf(main).getNextStartedActivityForResult();
        while (request.intent.getComponent() == null || !request.intent.getComponent().getClassName().equals(IndexAppSel_Activity_.class.getName()));

        IndexAppSel_Activity_ sel = start(IndexAppSel_Activity_.class, request.intent);
        android.support.v7.widget.GridLayout grid = (android.support.v7.widget.GridLayout) sel.findViewById(R.id.app_grid_layout);
        // The chooser offers nine apps with all selected; clicking the first two unselects them.
        assertEquals(9, grid.getChildCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        menu(sel, R.id.app_submit);
        assertTrue(sel.isFinishing());
        // Chosen ids are kept as one string with a comma before and after each id: removing 1 and
        // 2 leaves ",3,4,5,6,7,8,9,".
        assertEquals(",3,4,5,6,7,8,9,", new MemberPrefs_(app).appIdsStr().get());

        // Result code 1 makes the home tab reload the apps, so the first kept app now leads and
        // row 2's pager shows it.
        shadowOf(main).receiveResult(request.intent, 1, null);
        assertEquals("违章查询", home.appsbak.get(0).name);
        layout(rv);
        ViewPager pager = (ViewPager) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.viewpager);
        layout(pager);
        assertTrue(((android.widget.TextView) pager.findViewById(R.id.name)).getText().toString().equals("违章查询"));
    }

    /** Web pages: an inner link and the product page's detail link open the web screen with their title. */
    @Test
    public void webPages() {
        ServiceSelActivity_ host = start(ServiceSelActivity_.class);
        // An http link with action=inner opens the web screen on that exact URL.
        AppUtils.redirect(host, "http://apps.example/utility?action=inner");
        AppWebview_Activity_ web = start(AppWebview_Activity_.class, started(host));
        assertEquals("http://apps.example/utility?action=inner",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        ProductActivity_ product = start(ProductActivity_.class, new Intent().putExtra("id", 1001L));
        // The product detail link opens the web screen titled for detail, with a URL ending in
        // productdetail?id=1001.
        product.findViewById(R.id.goDetail).performClick();
        web = start(AppWebview_Activity_.class, started(product));
        assertEquals("商品详情", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("productdetail?id=1001"));

        // Type 2 makes the search list deals; the query is submitted, and the single result opens
        // its URL.
        ProductSearchActivity_ deals = start(ProductSearchActivity_.class, new Intent().putExtra("type", 2));
        ((SearchView) ((Toolbar) deals.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_contact).getActionView()).setQuery("早茶", true);
        final RecyclerView rv = (RecyclerView) deals.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://deals.example/d401", started(deals).getStringExtra("url"));
    }

    /** Phone top-up: a short number and a missing amount are refused by the screen; the stand-in checks the rest. */
    @Test
    public void phoneTopUpCheck() {
        // Points the top-up check at the test backend; the property is cleared at the end.
        System.setProperty("calbelio.juhe", backend.url());
        PhonePayment_Activity_ a = start(PhonePayment_Activity_.class);
        EditText phone = (EditText) a.findViewById(R.id.payment_edit);
        View submit = a.findViewById(R.id.phonepayment_submit);
        // A seven-digit number is refused on screen at once, with no request, hence no wait before
        // reading the toast.
        phone.setText("1380013");
        submit.performClick();
        assertEquals("请输入正确的手机号码", toast());
        phone.setText("13800138000");
        submit.performClick();
        assertEquals("请选择充值金额", toast());
        GridView grid = (GridView) a.findViewById(R.id.payment_grid);
        layout(grid);
        // Cell 3 is the 50 amount, and the payable sum shows it.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertEquals("应付金额：50", text(a.getWindow().getDecorView(), R.id.phonepayment_sum));
        submit.performClick();
        // Each submit with a valid number and amount records one telChecks row; the second number,
        // 12345678901, is recorded as not allowed.
        waitFor(() -> backend.store.rows("telChecks").size() == 1);
        phone.setText("12345678901");
        submit.performClick();
        waitFor(() -> backend.store.rows("telChecks").size() == 2);
        List<com.alibaba.fastjson.JSONObject> checks = backend.store.rows("telChecks");
        assertEquals("50", checks.get(0).getString("cardnum"));
        assertTrue(checks.get(0).getBooleanValue("allowed"));
        assertTrue(!checks.get(1).getBooleanValue("allowed"));
        System.clearProperty("calbelio.juhe");
    }

    /**
     * Routes the URI through AppUtils.redirect and returns the intent the host started.
     */
    Intent redirect(Activity host, String uri) {
        AppUtils.redirect(host, uri);
        return started(host);
    }

    /** Each link action opens its screen; a map link opens a map app when one is installed, else the in-app map. */
    @Test
    public void linksOpenTheirScreens() {
        final ServiceSelActivity_ host = start(ServiceSelActivity_.class);
        assertEquals(1001L, redirect(host, "app://jy?action=product&id=1001").getLongExtra("id", 0));
        Intent order = redirect(host, "app://jy?action=order&id=7&store=1");
        assertEquals(OrderViewActivity_.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("store"));
        assertEquals(MemberWalletActivity_.class.getName(), redirect(host, "app://jy?action=wallet").getComponent().getClassName());
        assertEquals(1, redirect(host, "app://jy?action=coupon").getIntExtra("tab", 0));
        assertEquals(MemberOfferServiceActivity_.class.getName(), redirect(host, "app://jy?action=offerService").getComponent().getClassName());
        // A product link without an id yields a plain ACTION_VIEW intent instead of the product
        // screen.
        assertEquals(Intent.ACTION_VIEW, redirect(host, "app://jy?action=product").getAction());

        // Service links look the id up first, so the start is waited for. The screen gets service
        // type 204 as "chid", while an unknown id shows a toast and starts nothing.
        AppUtils.redirect(host, "app://jy?action=service&id=204");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(204, ((MemberServiceTrackType) started(host).getSerializableExtra("chid")).id);
        AppUtils.redirect(host, "app://jy?action=service&id=999");
        waitFor(() -> "服务不存在".equals(toast()));
        assertNull(shadowOf(host).getNextStartedActivity());

        // From here on, a started intent must resolve to an installed activity; with no external
        // map app, the map link opens the in-app map.
        shadowOf(app).checkActivities(true);
        assertEquals(GaoMapViewActivity_.class.getName(),
                redirect(host, "app://jy?action=map&lat=23.2&lng=113.2").getComponent().getClassName());
        // Registering an external map activity that handles VIEW for the androidamap scheme makes
        // the same link start that scheme instead.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.MapActivity");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("androidamap");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, f);
        assertEquals("androidamap", redirect(host, "app://jy?action=map&lat=23.2&lng=113.2").getScheme());
    }

    /** Logged clicks (a product page, a store page) are kept in the click log file. */
    @Test
    public void clicksAreLogged() throws Exception {
        start(ProductActivity_.class, new Intent().putExtra("id", 1002L));
        ServiceSelActivity_ host = start(ServiceSelActivity_.class);
        com.calbelio.app.ui.StoreActivity.lanuchActivity(host, 12);
        start(com.calbelio.app.ui.StoreActivity_.class, started(host));
        // The click log is the UTF-8 file click.log in the app's files directory. It holds JSON
        // entries with name and params, and the product id is stored as a string.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "click.log").toPath()), "UTF-8");
        // The log text is the failure message, so a mismatch shows what was written.
        assertTrue(log, log.contains("{\"name\":\"product\",\"params\":{\"id\":\"1002\"}}"));
        assertTrue(log, log.contains("\"name\":\"store\""));
    }
}
