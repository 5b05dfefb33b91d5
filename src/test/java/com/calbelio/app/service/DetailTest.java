/*
 * Drives the service detail page for seeded services 201, 202 and 204, passing the service object
 * as the chid extra. Without a login, following redirects to the login screen. After login, the
 * tests check follow, votes, call, message, map, share and location sending, both on screen and in
 * the backend tables these actions write. at sets member 1's position before the page opens.
 */
package com.calbelio.app.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.ui.LoginActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.OrderActivity_;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.ui.view.GaoMapViewActivity_;
import com.calbelio.app.ui.view.Service_Detail_Activity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends ServiceTest {

    Service_Detail_Activity_ detail(long id) {
        return start(Service_Detail_Activity_.class, new Intent().putExtra("chid", service(id)).putExtra("title", "x"));
    }

    /** The card of 204; follow and unfollow; up and down vote each count once. */
    @Test
    public void cardFollowAndVotesOnce() {
        // The page is opened before any login, so following sends the user to LoginActivity_.
        Service_Detail_Activity_ a = detail(204);
        a.findViewById(R.id.service_detail_follow).performClick();
        assertEquals(LoginActivity_.class.getName(), started(a).getComponent().getClassName());

        login(1);
        at(23.2001, 113.2455);
        final View root = detail(204).getWindow().getDecorView();
        assertEquals("4.9", text(root, R.id.comment_score1));
        assertEquals("上门费30元", text(root, R.id.service_detail_pricedesc));
        assertEquals("空调冰箱洗衣机上门维修", text(root, R.id.service_detail_content));
        waitFor(() -> text(root, R.id.service_detail_newscount).equals("2篇动态"));
        waitFor(() -> !backend.store.where("serviceViews", "memberId", 1).isEmpty());
        // Opening the page records a view for member 1; waiting first and then asserting exactly
        // one catches duplicate records.
        assertEquals(1, backend.store.where("serviceViews", "memberId", 1).size());

        root.findViewById(R.id.service_detail_follow).performClick();
        waitFor(() -> text(root, R.id.service_detail_follow).equals("已关注"));
        // Following stores the member id wrapped in commas in hitsIds; unfollowing needs a confirm
        // and leaves an empty string.
        assertEquals(",1,", row("services", 204).getString("hitsIds"));
        root.findViewById(R.id.service_detail_follow).performClick();
        confirm();
        waitFor(() -> text(root, R.id.service_detail_follow).equals("+关注"));
        assertEquals("", row("services", 204).getString("hitsIds"));

        // Each vote is pressed twice: the first press changes its label to start with "已" and end
        // with " 1", and the second only raises a toast, so each counter stays at 1.
        for (int id : new int[]{R.id.service_detail_up, R.id.service_detail_down}) {
            root.findViewById(id).performClick();
            final int v = id;
            waitFor(() -> text(root, v).endsWith(" 1") && text(root, v).startsWith("已"));
            root.findViewById(id).performClick();
        }
        // Only the last toast is visible, the one from the repeated down vote.
        assertEquals("您已经踩过了", toast());
        assertEquals(1, row("services", 204).getIntValue("approval"));
        assertEquals(1, row("services", 204).getIntValue("tread"));

        Service_Detail_Activity_ again = detail(204);
        // A freshly opened page shows the stored vote and still refuses a second up vote.
        assertEquals("已赞 1", text(again.getWindow().getDecorView(), R.id.service_detail_up));
        again.findViewById(R.id.service_detail_up).performClick();
        assertEquals("您已经赞过了", toast());
        assertEquals(1, row("services", 204).getIntValue("approval"));
    }

    /** Call (product dialog, then dial), message, map, share and sending my location. */
    @Test
    public void callMessageMapShareAndMyLocation() {
        login(1);
        final Service_Detail_Activity_ a = detail(204);
        final View root = a.getWindow().getDecorView();
        root.findViewById(R.id.service_detail_call).performClick();
        // The dial intent starts some time after the click, so the test waits for it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent call = started(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13800000005"), call.getData());
        // Each call also logs one calls row for the service.
        waitFor(() -> backend.store.where("calls", "serviceId", 204).size() == 1);

        root.findViewById(R.id.service_detail_msg).performClick();
        Intent msg = started(a);
        assertEquals(MessageListActivity_.class.getName(), msg.getComponent().getClassName());
        // The message screen opens a session with member 5, the member whose phone was dialled.
        assertEquals(5L, msg.getLongExtra("sessionSId", 0));

        // checkActivities makes launches of unregistered activities fail, so the map screen launch
        // is checked against the manifest.
        shadowOf(app).checkActivities(true);
        root.findViewById(R.id.service_detail_address).performClick();
        Intent map = started(a);
        assertEquals(GaoMapViewActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals(23.2001, map.getDoubleExtra("lat", 0), 1e-9);

        menu(a, R.id.action_share);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 0 of the share dialog writes one spreads row for member 1.
        shadowOf(share).clickOnItem(0);
        waitFor(() -> backend.store.where("spreads", "memberId", 1).size() == 1);

        root.findViewById(R.id.service_detail_address_send).performClick();
        confirm(share, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "发送成功".equals(toast()));
    }

    /** A shop of serviceType 0 books its first product; a retail shop opens its store page. */
    @Test
    public void productsBookOrOpenTheShop() {
        login(1);
        final Service_Detail_Activity_ a = detail(201);
        final View book = a.findViewById(R.id.service_detail_pdimg1);
        // The product image's tag holds the product id once loaded; for 201, a serviceType 0 shop,
        // pressing it opens an order for product 1001.
        waitFor(() -> "1001".equals(book.getTag()));
        book.performClick();
        Intent order = started(a);
        assertEquals(OrderActivity_.class.getName(), order.getComponent().getClassName());
        assertEquals(1001L, order.getLongExtra("productId", 0));

        Service_Detail_Activity_ b = detail(202);
        final View shop = b.findViewById(R.id.service_detail_pdimg1);
        // For retail shop 202 the same view shows the shop-entry text and opens StoreActivity_
        // with id 12.
        waitFor(() -> text(b.getWindow().getDecorView(), R.id.service_detail_pdimg1).equals("进入商铺铺页"));
        shop.performClick();
        Intent store = started(b);
        assertEquals(StoreActivity_.class.getName(), store.getComponent().getClassName());
        assertEquals(12L, store.getLongExtra("id", 0));
        assertTrue(b.findViewById(R.id.service_detail_pd_layout).getVisibility() == View.VISIBLE);
    }
}
