/*
 * Exercises the member coupon screen against the test backend: claiming coupons, refused claims,
 * opening a coupon's store, and a store owner adding a coupon. Each test logs in a member by id,
 * starts the activity, waits for its lists through the CouponTest helpers, acts on rows, then
 * checks both the shown text and the records in the backend's couponCodes and coupons tables.
 * cacheAged comes right before any action whose later list refresh must reach the server, so a
 * cached answer cannot hide the change.
 */
package com.calbelio.app.coupon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.ui.CouponAddActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.fragment.CouponFragment;
import com.calbelio.app.ui.fragment.MemberCouponFragment;
import com.calbelio.app.ui.view.Service_Detail_Activity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberCouponTest extends CouponTest {

    /**
     * Index 1 of the fragment manager's list is taken to be the store's coupon tab, so this
     * depends on the order in which the activity adds its fragments; another order makes the cast
     * fail or return the wrong list.
     */
    static CouponFragment storeTab(MemberCouponActivity_ a) {
        return (CouponFragment) a.getSupportFragmentManager().getFragments().get(1);
    }

    /**
     * Tests index this list (get(0), get(1)), so they rely on the store returning a member's codes
     * in the order they were added.
     */
    List<JSONObject> codes(long uid) {
        return backend.store.where("couponCodes", "memberId", uid);
    }

    /** 孙八 claims 满100减10: a code of his, the row shows 已抢, my coupons show it unused beside his used one. */
    @Test
    public void claimMakesMyCodeAndRefreshesMyCoupons() {
        login(6);
        MemberCouponActivity_ a = start(MemberCouponActivity_.class);
        // Both lists are looked up with store false: three coupons in all, and one code already
        // held by member 6.
        RecyclerView all = rows(list(a, CouponFragment.class, false), 3);
        RecyclerView mine = rows(list(a, MemberCouponFragment.class, false), 1);
        assertEquals("已使用", text(row(mine, 0), R.id.get));
        // Without this, the refresh of my coupons after the claim could be answered from the cache
        // with the old single row.
        cacheAged();
        row(all, "满100减10").findViewById(R.id.get).performClick();
        waitFor(() -> "成功领取优惠券".equals(toast()));
        assertEquals("已抢", text(row(all, "满100减10"), R.id.get));
        // Index 1 is the new code, since member 6's earlier code comes first.
        assertEquals(301, codes(6).get(1).getLongValue("couponId"));
        rows(mine, 2);
        assertEquals("满100减10", text(row(mine, 0), R.id.name));
        // The fresh unused code sorts above the older used one, so row 0 is the new claim.
        assertEquals("未使用", text(row(mine, 0), R.id.get));
        assertEquals("开业券（已过期）", text(row(mine, 1), R.id.name));
    }

    /** 孙八's coupon of a store that is gone still shows in my coupons, without a store name. */
    @Test
    public void myCouponOfAGoneStoreShowsWithoutStoreName() {
        login(6);
        // Setting storeId to 0 leaves the coupon without a known store; the row must still appear,
        // with an empty store name.
        backend.store.get("coupons", codes(6).get(0).getLongValue("couponId")).put("storeId", 0);
        MemberCouponActivity_ a = start(MemberCouponActivity_.class);
        RecyclerView mine = rows(list(a, MemberCouponFragment.class, false), 1);
        assertEquals("", text(row(mine, 0), R.id.storename));
    }

    /** A second claim, and a claim of 满200减30 (1 given) once it is given out, are refused. */
    @Test
    public void claimRefusedTwiceOrPastQuantity() throws Exception {
        // A code of coupon 302 held by member 3 uses up that coupon's quantity before member 1
        // tries to claim it.
        JSONObject taken = new JSONObject();
        taken.put("couponId", 302);
        taken.put("memberId", 3);
        backend.store.add("couponCodes", taken);
        login(1);
        MemberCouponActivity_ a = start(MemberCouponActivity_.class);
        RecyclerView all = rows(list(a, CouponFragment.class, false), 3);
        row(all, "满200减30").findViewById(R.id.get).performClick();
        waitFor(() -> "优惠券已领完".equals(toast()));
        assertTrue(codes(1).isEmpty());
        row(all, "满100减10").findViewById(R.id.get).performClick();
        // Waiting on the backend rather than on a toast, since the success toast is not what this
        // test checks.
        waitFor(() -> codes(1).size() == 1);
        Thread.sleep(400); // the app drops a message toast within 400 ms of the last one
        row(all, "满100减10").findViewById(R.id.get).performClick();
        waitFor(() -> "您已领取过该优惠券".equals(toast()));
        // Still one code: the repeated claim added nothing.
        assertEquals(1, codes(1).size());
    }

    /** Tapping a coupon's store opens the store (its service page, the store having a service). */
    @Test
    public void tappingTheStoreOpensIt() {
        login(1);
        MemberCouponActivity_ a = start(MemberCouponActivity_.class);
        RecyclerView all = rows(list(a, CouponFragment.class, false), 3);
        row(all, "满100减10").findViewById(R.id.storename).performClick();
        // The store opens after an answer arrives, so the test waits for a started activity before
        // taking it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = started(a);
        assertEquals(Service_Detail_Activity_.class.getName(), next.getComponent().getClassName());
        // The chid extra carries the store's service, whose id here is 201.
        assertEquals(201, ((MemberServiceTrackType) next.getSerializableExtra("chid")).id);
    }

    /** 李四 (store 12) adds a coupon through the menu; it is his store's, and shows in the store's tab. */
    @Test
    public void storeAddsCouponShownInItsTab() {
        login(2);
        JyApplication.serviceid = 202;
        MemberCouponActivity_ a = start(MemberCouponActivity_.class);
        // With store true the store's own list is picked; its rows hide the claim button, as a
        // store does not claim its own coupons.
        RecyclerView own = rows(list(a, CouponFragment.class, true), 2);
        assertEquals(View.GONE, row(own, 0).findViewById(R.id.get).getVisibility());
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action, 0);
        Intent add = started(a);
        CouponAddActivity_ form = start(CouponAddActivity_.class, add);
        ((EditText) form.findViewById(R.id.name)).setText("周末满50减8");
        ((EditText) form.findViewById(R.id.introduction)).setText("周末可用");
        ((EditText) form.findViewById(R.id.price)).setText("8.555");
        ((EditText) form.findViewById(R.id.max)).setText("20");
        form.findViewById(R.id.end).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 shows as 1 in the field, unpadded.
        picker.updateDate(2031, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback write the date into the field before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2031-1-31", text(form.getWindow().getDecorView(), R.id.end));
        // Clears the cache so the store tab's refresh below fetches the new coupon.
        cacheAged();
        form.findViewById(R.id.submit).performClick();
        // The form finishes only once the submit round trip succeeds.
        waitFor(form::isFinishing);
        JSONObject c = backend.store.first("coupons", "name", "周末满50减8");
        // The store id comes from the logged-in member's store; the form has no such field.
        assertEquals(12, c.getLongValue("storeId"));
        assertEquals(20, c.getIntValue("quantity"));
        // The typed price 8.555 is cut to two decimals, 8.55, not rounded up to 8.56.
        assertEquals("price-8.55", c.getString("priceExpression"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not hand the form's result back on its own; this delivers it to the
        // screen.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        // the result refreshes the first list (all coupons) and turns to the store's tab, which a pull refreshes
        rows(list(a, CouponFragment.class, false), 4);
        // Besides reloading the all-coupons list to four rows, the result moves the pager to tab
        // 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        cacheAged();
        // Calls the refresh directly in place of a pull gesture.
        storeTab(a).onRefresh();
        rows(own, 3);
        // The new coupon sorts first in the store's list.
        assertEquals("周末满50减8", text(row(own, 0), R.id.name));
    }
}
