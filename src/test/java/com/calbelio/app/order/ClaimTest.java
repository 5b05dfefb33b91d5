package com.calbelio.app.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.ComplaintActivity_;
import com.calbelio.app.ui.RefundsActivity_;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ClaimTest extends OrderTest {

    <T extends Activity> T open(Class<T> type, long orderId, boolean store) {
        return start(type, new Intent(app, type).putExtra("orderId", orderId).putExtra("isStore", store));
    }

    /** Fills the form once it shows (no claim yet) and submits it. */
    static void file(Activity a, String content) {
        View memo = a.findViewById(R.id.memo);
        waitFor(() -> ((View) memo.getParent()).getVisibility() == View.GONE);
        ((EditText) a.findViewById(R.id.content)).setText(content);
        ((EditText) a.findViewById(R.id.contact)).setText("13800000001");
        a.findViewById(R.id.submit).performClick();
    }

    /** Presses ok once it reads label (with memo written first when given), and the confirm. */
    static void ok(Activity a, String label, String memo) {
        TextView ok = (TextView) a.findViewById(R.id.ok);
        waitFor(() -> label.equals(ok.getText().toString()));
        if (memo != null) ((EditText) a.findViewById(R.id.memo)).setText(memo);
        ok.performClick();
        confirm();
        waitFor(a::isFinishing);
    }

    /** The buyer files a complaint, the store handles it, the buyer accepts the result. */
    @Test
    public void complaintIsFiledHandledAndAccepted() {
        login(1);
        ComplaintActivity_ a = open(ComplaintActivity_.class, 9001, false);
        file(a, "少了一瓶");
        waitFor(a::isFinishing);
        login(2);
        ok(open(ComplaintActivity_.class, 9001, true), "处理完成", "已补发");
        login(1);
        ok(open(ComplaintActivity_.class, 9001, false), "同意处理结果", null);
        JSONObject c = backend.store.first("complaints", "orderId", 9001);
        assertEquals("confirmed", c.getString("status"));
        assertEquals("已补发", c.getString("memo"));
        assertEquals("少了一瓶", c.getString("content"));
    }

    /** An unpaid order's refund is refused; a prepaid service's refund, agreed by the store, pays the buyer back. */
    @Test
    public void refundIsRefusedUnpaidAndPaidBackWhenAgreed() {
        login(1);
        RefundsActivity_ a = open(RefundsActivity_.class, 9004, false);
        file(a, "不需要了");
        waitFor(() -> "订单当前状态不能退款".equals(toast()));
        assertFalse(a.isFinishing());

        RefundsActivity_ b = open(RefundsActivity_.class, 9002, false);
        file(b, "临时有事");
        waitFor(b::isFinishing);
        login(3);
        ok(open(RefundsActivity_.class, 9002, true), "同意退款", "同意");
        assertEquals("success", backend.store.first("refunds", "orderId", 9002).getString("status"));
        assertEquals("refunded", order(9002).getString("paymentStatus"));
        assertEquals(0, backend.store.get("members", 1).getBigDecimal("income").compareTo(new BigDecimal("85.5")));
    }
}
