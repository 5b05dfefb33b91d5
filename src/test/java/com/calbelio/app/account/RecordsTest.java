/*
 * Checks the member record screens against seeded backend data: income and point histories, the
 * invited-members circle and the favourites pager. The favourites test finds each tab's list by
 * fragment type, because the pager only creates some tabs up front.
 */
package com.calbelio.app.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.R;
import com.calbelio.app.ui.CheckCashingActivity_;
import com.calbelio.app.ui.MemberFavActivity_;
import com.calbelio.app.ui.MemberIncomeActivity_;
import com.calbelio.app.ui.MemberPointActivity_;
import com.calbelio.app.ui.MemberRelationActivity_;
import com.calbelio.app.ui.fragment.MemberServiceFollowFragment_;
import com.calbelio.app.ui.fragment.MemberStoreFollowFragment_;
import com.calbelio.app.ui.fragment.ProductListFragment_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordsTest extends AccountTest {

    @Test
    public void incomeRecordsAndCashOutLink() {
        login(1);
        // The income screen takes the member's points and income as extras; 35.5f is shown as
        // "35.5".
        MemberIncomeActivity_ a = start(MemberIncomeActivity_.class, new Intent(app, MemberIncomeActivity_.class)
                .putExtra("memberPoint", 1200L).putExtra("memberIncome", 35.5f));
        View r = row(rows(a, 1), 0);
        assertEquals("下级会员订单分成", text(r, R.id.event));
        assertEquals("35.5", text(r, R.id.point));
        // The toolbar action opens cash-out with cashingType "income", that is, for the income
        // balance.
        menu(a, R.id.action);
        Intent next = started(a);
        assertEquals(CheckCashingActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("income", next.getStringExtra("cashingType"));
    }

    @Test
    public void pointRecordsNewestFirst() {
        login(1);
        // Two point records, newest first: the 1000-point order award above the registration
        // award.
        RecyclerView rv = rows(start(MemberPointActivity_.class), 2);
        assertEquals("订单赠送积分", text(row(rv, 0), R.id.event));
        assertEquals("1000", text(row(rv, 0), R.id.point));
        assertEquals("注册赠送", text(row(rv, 1), R.id.event));
    }

    @Test
    public void circleListsInvitedMembers() {
        login(1);
        // Lists the members invited by member 1, each with labelled points, rank and circle size.
        RecyclerView rv = rows(start(MemberRelationActivity_.class,
                new Intent(app, MemberRelationActivity_.class).putExtra("id", 1L)), 2);
        View r = row(rv, 0);
        assertEquals("李四", text(r, R.id.name));
        assertEquals("积分：600", text(r, R.id.score));
        assertEquals("等级：银牌会员", text(r, R.id.rank));
        assertEquals("圈子人数：1", text(r, R.id.relation));
        assertEquals("王五", text(row(rv, 1), R.id.name));
    }

    /**
     * Returns the recycler_view of the first fragment of the given type, or null while no such
     * fragment exists yet.
     */
    static RecyclerView list(MemberFavActivity_ a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        return null;
    }

    @Test
    public void favListsFollowedServicesProductsStores() {
        login(2);
        // Follows for member 2 are added straight to the backend store, one product and one store,
        // before the screen loads them.
        JSONObject p = new JSONObject(), s = new JSONObject();
        p.put("memberId", 2);
        p.put("productId", 1001);
        backend.store.add("productFollows", p);
        s.put("memberId", 2);
        s.put("storeId", 11918);
        backend.store.add("storeFollows", s);
        MemberFavActivity_ a = start(MemberFavActivity_.class);
        waitFor(() -> list(a, MemberServiceFollowFragment_.class).getAdapter().getItemCount() == 1);
        assertEquals("江南水果直供", text(row(list(a, MemberServiceFollowFragment_.class), 0), R.id.server_list_item_title));
        waitFor(() -> list(a, ProductListFragment_.class).getAdapter().getItemCount() == 1);
        assertEquals("智利车厘子 2kg", text(row(list(a, ProductListFragment_.class), 0), R.id.name));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> list(a, MemberStoreFollowFragment_.class) != null
                && list(a, MemberStoreFollowFragment_.class).getAdapter().getItemCount() == 1);
        assertEquals("江南水果直供团", text(row(list(a, MemberStoreFollowFragment_.class), 0), R.id.name));
    }
}
