/*
 * Drives the order detail screen and the member order list against seeded backend rows. Each test
 * logs in as a member, opens a screen with an order id and an optional store flag, and waits for
 * loading. It then clicks through the UI and reads the backend store to check the result. The act
 * helper holds the shared confirm path: wait for the named action label, press it, accept the
 * dialog, then require the activity to finish with RESULT_OK. Tests that change member call login
 * again before opening the next screen.
 */
package com.calbelio.app.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.MemberOrderActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.OrderPayActivity_;
import com.calbelio.app.ui.OrderViewActivity_;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderViewTest extends OrderTest {

    /**
     * The store extra is null for the buyer's view; the tests pass "store" only when the logged-in
     * member is the selling store (member 3 for order 9003).
     */
    OrderViewActivity_ view(long id, String store) {
        return start(OrderViewActivity_.class, new Intent(app, OrderViewActivity_.class).putExtra("id", id).putExtra("store", store));
    }

    /** Waits for the action button to read label, then presses it and the confirm. */
    static void act(Activity a, String label) {
        TextView b = (TextView) a.findViewById(R.id.actionOrder);
        // Waiting for both visibility and the exact label makes the click hit the action the
        // caller names, not a button still hidden or showing another label.
        waitFor(() -> b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString()));
        b.performClick();
        confirm();
        // The result code is read only after the activity is finishing, so the assertion sees the
        // result set on the way out.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * Callers compare income with compareTo, so a stored 89 and 89.00 both count as equal.
     */
    BigDecimal income(long uid) {
        return backend.store.get("members", uid).getBigDecimal("income");
    }

    /** My shipped order with receiver, items, shipping and statuses; confirming receipt completes it and pays the store. */
    @Test
    public void confirmReceiptCompletesTheShippedOrder() {
        login(1);
        OrderViewActivity_ a = view(9001, null);
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recyclerView), 2);
        assertEquals("张三", text(row(rv, 0), R.id.name));
        View o = row(rv, 1);
        assertEquals("李四便利店", text(o, R.id.store_name));
        assertEquals("金龙鱼花生油 5L", text(((ViewGroup) o.findViewById(R.id.item_list_layout)).getChildAt(0), R.id.name));
        assertEquals("SF1000000001", text(o, R.id.shipping_no));
        assertEquals("待收货", text(o, R.id.order_status));
        assertEquals("已支付", text(o, R.id.pay_status));
        assertEquals("已发货", text(o, R.id.shipping_status));
        act(a, "确认收货");
        // Confirming receipt moves order 9001 to status 6 and raises the income of store member 2
        // to 89.
        assertEquals(6, order(9001).getIntValue("status"));
        assertEquals(0, income(2).compareTo(new BigDecimal("89")));
    }

    /** A prepaid service is confirmed done by its buyer, a cash service by the store. */
    @Test
    public void servicesAreConfirmedDoneFromEitherSide() {
        login(1);
        act(view(9002, null), "确认完成");
        assertEquals(6, order(9002).getIntValue("status"));
        // The prepaid service credits its store, member 3, with 178 on completion.
        assertEquals(0, income(3).compareTo(new BigDecimal("178")));

        login(3);
        act(view(9003, "store"), "确认完成");
        assertEquals(6, order(9003).getIntValue("status"));
        // The cash order is confirmed from the store side (member 3, "store" extra) and is marked
        // paid at that moment.
        assertEquals("paid", order(9003).getString("paymentStatus"));
    }

    /** An unpaid order opens payment; deleting it (menu, after the confirm) cancels it and takes it off my list. */
    @Test
    public void unpaidOrderPaysOrIsDeleted() {
        login(1);
        OrderViewActivity_ a = view(9004, null);
        TextView b = (TextView) a.findViewById(R.id.actionOrder);
        waitFor(() -> "立即支付".equals(b.getText().toString()));
        b.performClick();
        // started returns the activity the screen launched; the pay screen is keyed by the order
        // sn, not its id.
        Intent pay = started(a);
        assertEquals(OrderPayActivity_.class.getName(), pay.getComponent().getClassName());
        assertEquals("202403079004", pay.getStringExtra("sn"));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cancel, 0);
        confirm();
        waitFor(a::isFinishing);
        JSONObject o = order(9004);
        assertTrue(o.getBooleanValue("deletedByMember"));
        assertEquals(0, o.getIntValue("status"));
    }

    /** Message the store, call it, send it my location as a message. */
    @Test
    public void storeIsMessagedCalledAndSentMyLocation() {
        login(1);
        OrderViewActivity_ a = view(9001, null);
        View bar = a.findViewById(R.id.pay_bottom);
        waitFor(() -> bar.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        bar.findViewById(R.id.message).performClick();
        Intent chat = started(a);
        assertEquals(MessageListActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat opens a session with member 2, the same store member whose income grows in the
        // receipt test.
        assertEquals(2, chat.getLongExtra("sessionSId", 0));

        // CALL_PHONE is granted before pressing call, so the screen launches the tel: intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        bar.findViewById(R.id.call).performClick();
        assertEquals("tel:020-81230002", started(a).getDataString());

        bar.findViewById(R.id.map).performClick();
        confirm();
        waitFor(() -> "发送成功".equals(toast()));
        // The first stored message is read, so this test expects no messages in the seed before it
        // runs.
        JSONObject m = backend.store.rows("messages").get(0);
        assertEquals(2, m.getJSONObject("receiver").getLongValue("id"));
        assertTrue(m.getString("uri").contains("action=map"));
    }

    /** My orders newest first, a row opens its order; my store's sales orders. */
    @Test
    public void myOrdersAndMyStoresSalesOrders() {
        login(1);
        MemberOrderActivity_ a = start(MemberOrderActivity_.class);
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recycler_view), 3);
        // rows waits for at least three rows; the exact count is then asserted, so an extra order
        // for member 1 would fail here.
        assertEquals(3, rv.getAdapter().getItemCount());
        // Newest first: unpaid order 9004 (sn 202403079004) is on top, and 9001 is third.
        assertEquals("订单号：202403079004", text(row(rv, 0), R.id.name));
        assertEquals("待付款", text(row(rv, 0), R.id.status));
        assertEquals("待收货", text(row(rv, 2), R.id.status));
        row(rv, 2).performClick();
        assertEquals(9001, started(a).getLongExtra("id", 0));

        login(3);
        // The store extra switches the list to the sales orders of the logged-in store, member 3.
        MemberOrderActivity_ s = start(MemberOrderActivity_.class, new Intent(app, MemberOrderActivity_.class).putExtra("store", "store"));
        rv = rows((RecyclerView) s.findViewById(R.id.recycler_view), 3);
        assertEquals("订单号：202403069003", text(row(rv, 1), R.id.name));
        assertEquals("待完成", text(row(rv, 1), R.id.status));
    }
}
