/*
 * Tests the payout cards and cash-out screens for member 1, who starts with one bank card, id
 * 71101. The first test walks the card list through add, validation, edit and delete, all using
 * the same form opened with different intents. The cash-out tests cover an income withdrawal to a
 * card picked from the list and a points withdrawal typed by hand. They check the member's balance
 * in the store and the entry the cashing list shows.
 */
package com.calbelio.app.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.CheckCashingActivity_;
import com.calbelio.app.ui.CheckCashingListActivity_;
import com.calbelio.app.ui.MemberCardAddActivity_;
import com.calbelio.app.ui.MemberCardListActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AccountTest {

    MemberCardListActivity_ cards(boolean edit) {
        login(1);
        return start(MemberCardListActivity_.class, new Intent(app, MemberCardListActivity_.class).putExtra("edit", edit));
    }

    @Test
    public void cardsListAddEditDelete() {
        MemberCardListActivity_ l = cards(true);
        View r = row(rows(l, 1), 0);
        assertEquals("银行卡", text(r, R.id.type));
        assertEquals("工商银行", text(r, R.id.bank));
        // The middle digits are masked: the 19-digit number shows as its first 4, 11 stars and its
        // last 4.
        assertEquals("6222***********4567", text(r, R.id.account));

        menu(l, R.id.action);
        MemberCardAddActivity_ a = start(MemberCardAddActivity_.class, started(l));
        click(a, R.id.type_alipay);
        type(a, R.id.account, "zs@example.com");
        type(a, R.id.name, "张三");
        type(a, R.id.mobile, "123");
        click(a, R.id.submit);
        // A three-digit mobile number is rejected on the field.
        assertEquals("号码填写不正确", ((EditText) a.findViewById(R.id.mobile)).getError().toString());
        type(a, R.id.mobile, "13800000001");
        click(a, R.id.submit);
        finished(a);
        assertEquals("提交成功", toast());
        List<JSONObject> mine = backend.store.where("cards", "memberId", 1);
        // Index 1 is the new alipay card, after the existing bank card.
        assertEquals("alipay", mine.get(1).getString("type"));
        assertEquals("zs@example.com", mine.get(1).getString("account"));

        row(rows(l, 1), 0).performClick();
        Intent edit = started(l);
        MemberCardAddActivity_ e = start(MemberCardAddActivity_.class, edit);
        // The edit form loads the card asynchronously, so the test waits until the account field
        // shows the stored number.
        waitFor(() -> text(e.findViewById(android.R.id.content), R.id.account).equals("6222020200001234567"));
        type(e, R.id.bank, "建设银行");
        click(e, R.id.submit);
        finished(e);
        assertEquals("建设银行", backend.store.get("cards", 71101).getString("bank"));

        // The same edit intent opens the form again, and its toolbar action deletes the card.
        MemberCardAddActivity_ d = start(MemberCardAddActivity_.class, edit);
        menu(d, R.id.action);
        finished(d);
        assertEquals("删除成功", toast());
        assertNull(backend.store.get("cards", 71101));
    }

    @Test
    public void incomeCashOutToPickedCardOverBalanceRefused() {
        login(1);
        MemberWalletActivity_ w = start(MemberWalletActivity_.class);
        waitFor(() -> text(w.findViewById(android.R.id.content), R.id.userName).equals("张三"));
        click(w, R.id.checkCashing);
        CheckCashingActivity_ a = start(CheckCashingActivity_.class, started(w));
        ((RadioGroup) a.findViewById(R.id.cashType)).findViewWithTag("income").performClick();
        menu(a, R.id.action);
        Intent pick = started(a);
        MemberCardListActivity_ l = start(MemberCardListActivity_.class, pick);
        row(rows(l, 1), 0).performClick();
        // The card list's result intent is fed back to the cash-out form by hand, since the test
        // starts both activities itself.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(l).getResultIntent());
        assertEquals("工商银行", text(a.findViewById(android.R.id.content), R.id.bank));

        type(a, R.id.income, "100");
        click(a, R.id.submit);
        // 100 is more than the income, so the request is refused and no cashing row exists.
        waitFor(() -> "收入不足".equals(toast()));
        assertEquals(0, backend.store.rows("cashings").size());

        type(a, R.id.income, "20");
        click(a, R.id.submit);
        finished(a);
        // Drawing 20 leaves 15.5, so the income was 35.5 before.
        assertEquals(15.5, member(1).getDoubleValue("income"), 1e-9);
        JSONObject c = backend.store.first("cashings", "memberId", 1);
        assertEquals("6222020200001234567", c.getString("account"));
        // Finishing the form starts the cashing list, where the new entry shows with its waiting
        // status.
        CheckCashingListActivity_ list = start(CheckCashingListActivity_.class, started(a));
        View r = row(rows(list, 1), 0);
        assertEquals("现金：", text(r, R.id.event));
        assertEquals("20.0", text(r, R.id.point));
        assertEquals("等待处理", text(r, R.id.status));
    }

    @Test
    public void pointCashOutTakesPoints() {
        login(1);
        CheckCashingActivity_ a = start(CheckCashingActivity_.class, new Intent(app, CheckCashingActivity_.class)
                .putExtra("memberPoint", 1200L).putExtra("cashingType", "point"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pointRow).getVisibility());
        type(a, R.id.bank, "工商银行");
        type(a, R.id.account, "6222020200001234567");
        type(a, R.id.name, "张三");
        // 1300 is more than the 1200 points passed in, so the field shows an error.
        type(a, R.id.point, "1300");
        click(a, R.id.submit);
        assertEquals("积分无效", ((EditText) a.findViewById(R.id.point)).getError().toString());
        ((EditText) a.findViewById(R.id.point)).setError(null);
        // A value beyond the long range gets the same field error, and neither try stores a row.
        type(a, R.id.point, "12000000000000000000");
        click(a, R.id.submit);
        assertEquals("积分无效", ((EditText) a.findViewById(R.id.point)).getError().toString());
        assertEquals(0, backend.store.rows("cashings").size());
        type(a, R.id.point, "200");
        click(a, R.id.submit);
        finished(a);
        // Drawing 200 of 1200 points leaves 1000 in the store.
        assertEquals(1000, member(1).getLongValue("point"));
        RecyclerView rv = rows(start(CheckCashingListActivity_.class), 1);
        assertEquals("积分：", text(row(rv, 0), R.id.event));
        assertEquals("200", text(row(rv, 0), R.id.point));

        // Changing the status straight in the store and reloading shows how a completed row is
        // labelled.
        backend.store.first("cashings", "memberId", 1).put("status", "completed");
        rv = rows(start(CheckCashingListActivity_.class), 1);
        assertEquals("已完成", text(row(rv, 0), R.id.status));
    }
}
