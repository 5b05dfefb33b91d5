/*
 * Exercises the order payment and top-up screens for member 1 against the seeded unpaid order with
 * sn 202403079004, shown as ¥10.00. pay opens the screen and waits for that amount, so each test
 * starts from a loaded order. wechatAnswers plays the WeChat reply by creating WXPayEntryActivity
 * with the intent the pay screen launched. Results are checked in the backend store: order status
 * and paymentStatus, member points and income, and the payments table. A WeChat test flips the
 * static WXAPIFactory.testErrCode and restores -2 in a finally block.
 */
package com.calbelio.app.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calbelio.app.R;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.ui.OrderPayActivity_;
import com.calbelio.app.ui.RechargePayActivity_;
import com.calbelio.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends OrderTest {
    static final String SN = "202403079004";

    /** The pay screen of the seeded unpaid ¥10 booking, loaded. */
    OrderPayActivity_ pay() {
        OrderPayActivity_ a = start(OrderPayActivity_.class, new Intent(app, OrderPayActivity_.class).putExtra("sn", SN));
        // The currency text is filled in asynchronously; the exact "¥ 10.00" string is the sign
        // the order has loaded.
        waitFor(() -> "¥ 10.00".equals(text(a.getWindow().getDecorView(), R.id.currency)));
        return a;
    }

    /** WeChat's answer: the pay entry activity WeChat opens, as the stand-in asks. */
    void wechatAnswers(Activity from) {
        // A one-element array lets the lambda keep the intent it polls for, since
        // getNextStartedActivity removes each intent as it returns it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Only create is run on the entry activity; the tests then wait for the pay screen to
        // finish with the reply.
        Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).create();
    }

    /** 1000 points cover the ¥10 order: the points-only button pays it, then products are recommended. */
    @Test
    public void pointsPayTheWholeOrder() {
        login(1);
        OrderPayActivity_ a = pay();
        assertEquals("使用积分(总积分1200)", text(a.getWindow().getDecorView(), R.id.useScore));
        a.findViewById(R.id.useScore).performClick();
        // With 1200 points, using points fills in 1000 for ¥10, which is 100 points per yuan and
        // leaves 1200 - 1000 = 200.
        assertEquals("1000", text(a.getWindow().getDecorView(), R.id.score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_order_point).getVisibility());
        a.findViewById(R.id.action_order_point).performClick();
        waitFor(() -> a.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        // Paying by points moves the order from status 4 to 3 and marks it paid.
        assertEquals(3, order(9004).getIntValue("status"));
        assertEquals("paid", order(9004).getString("paymentStatus"));
        assertEquals(200, backend.store.get("members", 1).getLongValue("point"));
        // The product recommendation appears as a MyCustomCallDialog, awaited last.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyCustomCallDialog);
    }

    /** Points spent elsewhere after the screen loaded: paying by points is refused, the order stays unpaid. */
    @Test
    public void tooFewPointsAreRefused() {
        login(1);
        OrderPayActivity_ a = pay();
        a.findViewById(R.id.useScore).performClick();
        // Points are cut to 500 in the store after the screen showed 1200, so the refusal has to
        // come from the backend check, not the screen's loaded total.
        backend.store.get("members", 1).put("point", 500);
        a.findViewById(R.id.action_order_point).performClick();
        waitFor(() -> "积分不足".equals(toast()));
        // The order keeps status 4 and the points stay 500, so nothing was deducted.
        assertEquals(4, order(9004).getIntValue("status"));
        assertEquals(500, backend.store.get("members", 1).getLongValue("point"));
    }

    /** Alipay and WeChat (billing stand-ins) answer unpaid: the screen says so, the order stays unpaid. */
    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        login(1);
        OrderPayActivity_ a = pay();
        a.findViewById(R.id.actionOrderAlipay).performClick();
        waitFor(a::isFinishing);
        assertEquals("支付失败", toast());

        OrderPayActivity_ b = pay();
        b.findViewById(R.id.actionOrderWx).performClick();
        wechatAnswers(b);
        waitFor(b::isFinishing);
        assertEquals("支付取消", toast());
        assertEquals(4, order(9004).getIntValue("status"));
        // Each attempt, Alipay and WeChat, leaves one payment row in status wait, which makes two.
        assertEquals(2, backend.store.where("payments", "status", "wait").size());
    }

    /** WeChat set to paid from test code: its answer comes back through the pay entry as paid. */
    @Test
    public void wechatPaidAnswerReachesThePayScreen() {
        login(1);
        // 0 makes the WeChat reply a success; the field is static, so the finally block restores
        // -2 for other tests.
        WXAPIFactory.testErrCode = 0;
        try {
            OrderPayActivity_ a = pay();
            a.findViewById(R.id.actionOrderWx).performClick();
            wechatAnswers(a);
            waitFor(a::isFinishing);
            assertEquals("支付成功", toast());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        } finally {
            WXAPIFactory.testErrCode = -2;
        }
    }

    /** Top-up by points: ¥10 takes 1000 points into the balance; a lone "." sends nothing; ¥50 is refused (too few points); Alipay stays unpaid. */
    @Test
    public void rechargeByPointsAndRefusals() {
        login(1);
        RechargePayActivity_ a = start(RechargePayActivity_.class);
        // money1 selects ¥10, costing 1000 points: points fall from 1200 to 200 and income becomes
        // 45.5.
        a.findViewById(R.id.money1).performClick();
        a.findViewById(R.id.actionOrderPoint).performClick();
        waitFor(() -> a.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        assertEquals(200, backend.store.get("members", 1).getLongValue("point"));
        assertEquals(0, backend.store.get("members", 1).getBigDecimal("income").compareTo(new BigDecimal("45.5")));

        ((EditText) a.findViewById(R.id.amount)).setText(".");
        a.findViewById(R.id.actionOrderPoint).performClick();
        assertEquals(200, backend.store.get("members", 1).getLongValue("point"));

        // money3 is ¥50, which at 100 points per yuan needs 5000 points, more than the 200 left,
        // so it is refused.
        a.findViewById(R.id.money3).performClick();
        a.findViewById(R.id.actionOrderPoint).performClick();
        waitFor(() -> "积分不足".equals(toast()));
        a.findViewById(R.id.actionOrderAlipay).performClick();
        waitFor(a::isFinishing);
        assertEquals("支付失败", toast());
        assertEquals(200, backend.store.get("members", 1).getLongValue("point"));
        // Neither the refusal nor the failed Alipay attempt changed points or income.
        assertEquals(0, backend.store.get("members", 1).getBigDecimal("income").compareTo(new BigDecimal("45.5")));
    }
}
