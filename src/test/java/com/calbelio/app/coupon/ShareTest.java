/*
 * Drives the share list and red-packet screens as member 1 against the test backend, checking the
 * intents each entry starts and the records a share or a red packet leaves behind. The share panel
 * is an alert dialog whose item position picks the platform; picking one makes the app report a
 * spread naming that platform, which the tests read back for the member. A red packet is paid from
 * points, shown both as a point count and as a balance in yuan.
 */
package com.calbelio.app.coupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.HongBaoActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.ShareListActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends CouponTest {

    /** Picks platform i of the share panel (WEIXIN, WEIXIN_CIRCLE, QQ, QZONE). */
    static void pick(int i) {
        // Acts on whatever alert dialog is latest, so it must be called while the share panel is
        // showing.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    List<JSONObject> spreads(long uid) {
        return backend.store.where("spreads", "memberId", uid);
    }

    /** Each entry of 张三's share list: invite shared on QQ (reported), coupons, red packet, SMS invite. */
    @Test
    public void shareEntriesEachDoTheirAction() {
        login(1);
        ShareListActivity_ a = start(ShareListActivity_.class);
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recycler_view), 5);
        assertEquals("邀请好友", text(row(rv, 0), R.id.sharename));
        row(rv, 0).findViewById(R.id.fabao).performClick();
        // Position 2 is QQ in the panel's order.
        pick(2);
        waitFor(() -> spreads(1).size() == 1);
        assertEquals("QQ", spreads(1).get(0).getString("platform"));
        row(rv, 1).findViewById(R.id.fabao).performClick();
        assertEquals(MemberCouponActivity_.class.getName(), started(a).getComponent().getClassName());
        row(rv, 2).findViewById(R.id.fabao).performClick();
        assertEquals(HongBaoActivity_.class.getName(), started(a).getComponent().getClassName());
        // Row 4 is the SMS invite.
        row(rv, 4).findViewById(R.id.fabao).performClick();
        Intent sms = started(a);
        // The SMS intent has no recipient, only the body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("邀请码：1"));
    }

    /**
     * Waits for the point balance to load before typing, so the submit does not act on an empty
     * balance; 1200 points show as 12.00, which is 100 points to one yuan.
     */
    static HongBaoActivity_ hongbao(String amount, String quantity) {
        HongBaoActivity_ a = start(HongBaoActivity_.class);
        View v = a.getWindow().getDecorView();
        waitFor(() -> "1200".equals(text(v, R.id.userPoint)));
        assertEquals("12.00", text(v, R.id.userBalance));
        ((EditText) a.findViewById(R.id.point)).setText(amount);
        ((EditText) a.findViewById(R.id.quantity)).setText(quantity);
        a.findViewById(R.id.submit).performClick();
        return a;
    }

    /** ¥5 in 3 parts takes 500 of 张三's 1200 points; shared on WeChat, it is built and the screen closes. */
    @Test
    public void redPacketFromPointsSharedThenBuilt() {
        login(1);
        HongBaoActivity_ a = hongbao("5", "3");
        // 5 yuan at 100 points each is 500 points, so 1200 becomes 700.
        waitFor(() -> "700".equals(text(a.getWindow().getDecorView(), R.id.userPoint)));
        JSONObject h = backend.store.rows("hongbaos").get(0);
        assertEquals(500, h.getLongValue("point"));
        assertEquals("random", h.getString("type"));
        assertEquals(700, backend.store.get("members", 1).getLongValue("point"));
        // The packet is saved but not yet built until it is shared.
        assertFalse(h.getBooleanValue("built"));
        // Position 0 is WeChat; sharing there builds the packet and reports the spread.
        pick(0);
        waitFor(() -> h.getBooleanValue("built") && spreads(1).size() == 1);
        assertEquals("WEIXIN", spreads(1).get(0).getString("platform"));
        assertTrue(a.isFinishing());
    }

    /** ¥12.01 is more than 张三's 1200 points: refused, nothing taken, no share panel after the progress dialog. */
    @Test
    public void redPacketBeyondPointsRefused() {
        login(1);
        // 12.01 yuan is 1201 points, one more than the member's 1200.
        HongBaoActivity_ a = hongbao("12.01", "2");
        waitFor(() -> "积分不足".equals(toast()));
        assertTrue(backend.store.rows("hongbaos").isEmpty());
        assertEquals(1200, backend.store.get("members", 1).getLongValue("point"));
        // The latest dialog is still the progress dialog, so no share panel opened after the
        // refusal.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(a.isFinishing());
    }
}
