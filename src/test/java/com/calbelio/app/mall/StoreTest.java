/*
 * Robolectric tests of a store page opened by store id: the header's follow toggle, the list rows
 * that open recommendations, categories and products, coupon claiming, and a wholesaler's product
 * library. Each check goes through the UI and then reads the test backend's store to confirm the
 * server-side effect.
 */
package com.calbelio.app.mall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductListActivity_;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.ui.view.Service_RecomendList_Activity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreTest extends MallTest {

    /**
     * The one-element array acts as an out-parameter, so the caller gets the started activity for
     * started() while the method returns its list; each call overwrites a[0] with a new activity
     * and waits for five rows.
     */
    static RecyclerView open(StoreActivity_[] a, long id) {
        a[0] = start(StoreActivity_.class, new Intent().putExtra("id", id));
        return rows(list(a[0]), 5);
    }

    /** Store 11918 as member 1: header, follow, a category, a product, claiming a coupon (a second claim refused), recommendation. */
    @Test
    public void storePage() {
        login(1);
        StoreActivity_[] a = new StoreActivity_[1];
        RecyclerView rv = open(a, 11918);
        View header = row(rv, 0);
        assertEquals("江南水果直供团", text(header, R.id.service_detail_ower));
        assertEquals("4.8", text(header, R.id.comment_score1));
        assertEquals("+关注", text(header, R.id.service_detail_follow));
        header.findViewById(R.id.service_detail_follow).performClick();
        // Following is a backend request, so the button's text is polled until it switches to
        // "已关注".
        waitFor(() -> "已关注".equals(text(header, R.id.service_detail_follow)));
        // hitsIds is matched with commas on both sides of the id, so member 1 matches as a whole
        // entry and not inside 11 or 21.
        assertTrue(backend.store.get("services", 201).getString("hitsIds").contains(",1,"));
        waitFor(() -> !backend.store.where("serviceViews", "memberId", 1).isEmpty());
        // Exactly one view record for member 1, so loading the page does not log duplicate visits.
        assertEquals(1, backend.store.where("serviceViews", "memberId", 1).size());
        row(rv, 0).findViewById(R.id.service_detail_recommend_bt).performClick();
        Intent next = started(a[0]);
        assertEquals(Service_RecomendList_Activity_.class.getName(), next.getComponent().getClassName());
        // The recommendation screen gets the service id 201 as a String, not the store id 11918
        // the page was opened with.
        assertEquals("201", next.getStringExtra("serviceId"));

        ((View) row(rv, R.id.name, "国产水果").getParent()).performClick();
        next = started(a[0]);
        assertEquals(ProductListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(12L, next.getLongExtra("productCategoryId", 0));
        // Both extras are longs; the category list is scoped by category 12 and by this store.
        assertEquals(11918L, next.getLongExtra("storeId", 0));
        ((View) row(rv, R.id.name, "泰国山竹").getParent().getParent()).performClick();
        next = started(a[0]);
        assertEquals(ProductActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1002L, next.getLongExtra("id", 0));

        row(rv, R.id.get, "满100减10").performClick();
        waitFor(() -> "成功领取优惠券".equals(toast()));
        // One coupon code now exists for member 1.
        assertEquals(1, backend.store.where("couponCodes", "memberId", 1).size());
        row(rv, R.id.get, "满100减10").performClick();
        waitFor(() -> "您已领取过该优惠券".equals(toast()));
        // The refused second claim leaves the count at 1, so the server is what rejects
        // duplicates, not only the button.
        assertEquals(1, backend.store.where("couponCodes", "memberId", 1).size());

        // Reopening reloads the page from the backend, so the labels below reflect the stored
        // claim, not local button state.
        RecyclerView again = open(a, 11918);
        assertEquals("已抢", text((View) row(again, R.id.get, "满100减10").getParent(), R.id.get));
        // "已抢" marks the claimed coupon and "抢" the one member 1 has not claimed.
        assertEquals("抢", text((View) row(again, R.id.get, "满200减30").getParent(), R.id.get));
    }

    /** A member who follows the store's service is asked before unfollowing; the unfollow is kept. */
    @Test
    public void followerConfirmsUnfollow() {
        // Member 2 already follows service 201, which is why the header starts at "已关注".
        login(2);
        StoreActivity_[] a = new StoreActivity_[1];
        View header = row(open(a, 11918), 0);
        assertEquals("已关注", text(header, R.id.service_detail_follow));
        header.findViewById(R.id.service_detail_follow).performClick();
        // The unfollow only happens after the positive button of the latest dialog is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "+关注".equals(text(header, R.id.service_detail_follow)));
        // The same comma-delimited check as in storePage, here for member 2's removal.
        assertFalse(backend.store.get("services", 201).getString("hitsIds").contains(",2,"));
    }

    /** A wholesaler's store opens its product library, unfiltered. */
    @Test
    public void wholesalerProductLibrary() {
        // No login: the wholesaler page and its library link are checked without a member.
        StoreActivity_[] a = new StoreActivity_[1];
        RecyclerView rv = open(a, 11);
        assertEquals("批发商", ((android.support.v7.widget.Toolbar) a[0].findViewById(R.id.toolbar)).getTitle().toString());
        row(rv, R.id.product_other, "产品库").performClick();
        Intent next = started(a[0]);
        assertEquals(11L, next.getLongExtra("storeId", 0));
        // Both extras must be true; each defaults to false when absent.
        assertTrue(next.getBooleanExtra("hideFilter", false) && next.getBooleanExtra("other", false));
    }
}
