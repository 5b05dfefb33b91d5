/*
 * Robolectric tests of order confirmation, opened with cart item ids or a product id. Coupon codes
 * and receivers are seeded into the test backend, the confirm screen's list is driven, and after
 * submitting the created order, coupon, stock and cart rows are read back from the backend. The
 * tests cover a cart order keeping its coupon across a receiver change, a coupon used up after
 * loading, and a quick service order paid in cash.
 */
package com.calbelio.app.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.ui.CartActivity_;
import com.calbelio.app.ui.OrderActivity_;
import com.calbelio.app.ui.OrderPayActivity_;
import com.calbelio.app.ui.OrderViewActivity_;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderConfirmTest extends OrderTest {

    /** A code of coupon couponId held by member uid. */
    JSONObject code(long uid, long couponId) {
        JSONObject k = new JSONObject();
        k.put("couponId", couponId);
        k.put("memberId", uid);
        k.put("name", backend.store.get("coupons", couponId).getString("name"));
        k.put("couponCode", "T" + couponId);
        k.put("storeId", "11918");
        return backend.store.add("couponCodes", k);
    }

    /**
     * The confirm screen takes cart item ids as one String.
     */
    OrderActivity_ confirmCart(long itemId) {
        return start(OrderActivity_.class, new Intent(app, OrderActivity_.class).putExtra("itemIds", String.valueOf(itemId)));
    }

    /**
     * From the cart: the chosen coupon (满200减30) stays chosen when another receiver is picked, a
     * station is checked, the memo written; submit creates the order, opens payment and closes the cart.
     */
    @Test
    public void cartOrderKeepsItsCouponAndCreatesTheOrder() {
        login(1);
        long cherry = cart(1, 1001, 2);
        code(1, 301);
        JSONObject code302 = code(1, 302);
        CartActivity_ cart = start(CartActivity_.class);
        OrderActivity_ a = confirmCart(cherry);
        View root = a.getWindow().getDecorView();
        // Five rows, with the receiver at 1, the station at 3 and the store's items, coupon and
        // memo at 4.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recyclerView), 5);
        assertEquals("张三", text(row(rv, 1), R.id.name));
        assertEquals("广州市白云区机场路100号", text(row(rv, 3), R.id.address));
        assertEquals("江南水果直供团", text(row(rv, 4), R.id.store_name));
        // Two of product 1001 cost 336.00 in the cart; the first total, 326.00, is 10 lower, and
        // after the spinner change it is 306.00, 30 lower.
        waitFor(() -> "¥ 326.00".equals(text(root, R.id.currency)));
        // Lets the calculate request settle before the coupon is changed, so its response can't
        // come after the new selection.
        settled("/api/member/order/calculate");
        ((Spinner) row(rv, 4).findViewById(R.id.coupon_code)).setSelection(2);
        waitFor(() -> "¥ 306.00".equals(text(root, R.id.currency)));

        JSONObject other = new JSONObject();
        other.put("memberId", 1);
        other.put("consignee", "张小三");
        other.put("phone", "13800000011");
        other.put("address", "体育西路1号");
        other.put("areaId", 10102);
        backend.store.add("receivers", other);
        // Tapping the receiver row starts a picker; its result is returned by hand below with the
        // new receiver's id.
        row(rv, 1).performClick();
        MallReceiver picked = new MallReceiver();
        picked.id = other.getLongValue("id");
        picked.consignee = "张小三";
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putExtra("receiver", picked));
        assertEquals("张小三", text(row(rv, 1), R.id.name));
        // Spinner position 2 survives the receiver change, so the coupon choice is not reset.
        assertEquals(2, ((Spinner) row(rv, 4).findViewById(R.id.coupon_code)).getSelectedItemPosition());

        // Checking the station row's box sends station 205 with the order.
        row(rv, 3).findViewById(R.id.checkbox).performClick();
        ((EditText) row(rv, 4).findViewById(R.id.memo)).setText("放门口");
        a.findViewById(R.id.actionOrder).performClick();
        // Submitting asks for confirmation first; the activity only finishes after it.
        confirm();
        waitFor(a::isFinishing);
        Intent pay = started(a);
        assertEquals(OrderPayActivity_.class.getName(), pay.getComponent().getClassName());
        JSONObject o = backend.store.first("orders", "sn", pay.getStringExtra("sn"));
        assertEquals("张小三", o.getString("consignee"));
        assertEquals(205, o.getLongValue("stationId"));
        assertEquals("放门口", o.getString("memo"));
        // The amount stored is 306, the discounted total shown before submitting.
        assertEquals(0, o.getBigDecimal("amount").compareTo(new BigDecimal("306")));
        assertEquals(4, o.getIntValue("status"));
        // The code returned by code() is read back here as used.
        assertTrue(code302.getBooleanValue("isUsed"));
        assertEquals(48, backend.store.get("products", 1001).getIntValue("stock"));
        assertTrue(backend.store.where("cartItems", "memberId", 1).isEmpty());
        // Submitting also empties member 1's cart on the backend and closes the cart screen
        // started earlier.
        assertTrue(cart.isFinishing());
    }

    /** A coupon used up elsewhere after the confirm screen loaded is refused on submit: no order. */
    @Test
    public void couponThatNoLongerAppliesIsRefused() {
        login(1);
        long cherry = cart(1, 1001, 1);
        JSONObject k = code(1, 301);
        OrderActivity_ a = confirmCart(cherry);
        rows((RecyclerView) a.findViewById(R.id.recyclerView), 5);
        // One item costs 168.00, so 158.00 shows the 10.00 discount of coupon 301 applied.
        waitFor(() -> "¥ 158.00".equals(text(a.getWindow().getDecorView(), R.id.currency)));
        // Marks the code used after the screen loaded, as if it had been spent elsewhere.
        k.put("isUsed", true);
        a.findViewById(R.id.actionOrder).performClick();
        confirm();
        waitFor(() -> "优惠券不可用".equals(toast()));
        assertFalse(a.isFinishing());
        // Member 1 still has 3 orders and 1 cart item, so the refused submit created and removed
        // nothing.
        assertEquals(3, backend.store.where("orders", "memberId", 1).size());
        assertEquals(1, backend.store.where("cartItems", "memberId", 1).size());
    }

    /** Quick service order: booking amount recalculates; paid in cash it opens the order view. */
    @Test
    public void quickServiceOrderInCashOpensTheOrder() {
        login(1);
        // Opened with a product id instead of item ids, as a quick service order.
        OrderActivity_ a = start(OrderActivity_.class, new Intent(app, OrderActivity_.class).putExtra("productId", 1001L));
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recyclerView), 5);
        View order = row(rv, 4);
        ((EditText) order.findViewById(R.id.book_amount)).setText("25");
        // The total follows the booking amount: typing 25 shows 25.00.
        waitFor(() -> "¥ 25.00".equals(text(a.getWindow().getDecorView(), R.id.currency)));
        order.findViewById(R.id.is_cash).performClick();
        a.findViewById(R.id.actionOrder).performClick();
        confirm();
        waitFor(a::isFinishing);
        Intent view = started(a);
        assertEquals(OrderViewActivity_.class.getName(), view.getComponent().getClassName());
        JSONObject o = order(view.getLongExtra("id", 0));
        // A cash order is stored with status 40 and payment method "现金支付", and it opens the order
        // view instead of payment.
        assertEquals(40, o.getIntValue("status"));
        assertEquals("现金支付", o.getString("paymentMethodName"));
        assertEquals(0, o.getBigDecimal("amount").compareTo(new BigDecimal("25")));
    }
}
