/*
 * Tests the product detail screen against the test backend: the shown details and follow toggles,
 * the buy dialog's variant choice and cart adds, a shop owner copying, changing and deleting a
 * product, and sharing and consulting. open waits until the detail has loaded, copyDialog fills
 * the copy dialog, and confirm waits for the answer dialog that follows it. Results are checked
 * both on screen and in the backend's tables.
 */
package com.calbelio.app.mall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.ui.CartActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.ProductActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends MallTest {

    /**
     * Waits on two signs of a finished load: the copy button hidden or labelled, and the store
     * name filled.
     */
    static ProductActivity_ open(long id) {
        ProductActivity_ a = start(ProductActivity_.class, new Intent().putExtra("id", id));
        waitFor(() -> a.findViewById(R.id.copy).getVisibility() != View.VISIBLE || !text(a.findViewById(R.id.copy), R.id.copy).isEmpty());
        waitFor(() -> !text(a.getWindow().getDecorView(), R.id.storeName).isEmpty());
        return a;
    }

    static String label(ProductActivity_ a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The cart rows of member uid, in the order added; the buy test indexes them.
     */
    List<JSONObject> cart(long uid) {
        return backend.store.where("cartItems", "memberId", uid);
    }

    /** Detail of 1001: images, price, attributes, store; following the product and its store is kept, shown back and undone. */
    @Test
    public void detailAndFollows() {
        login(1);
        ProductActivity_ a = open(1001);
        assertEquals("智利车厘子 2kg", label(a, R.id.productName));
        assertEquals("168.00元", label(a, R.id.productFavPrice));
        assertEquals("198.00元", label(a, R.id.productPrice));
        assertEquals("江南水果直供团", label(a, R.id.storeName));
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_splash_pager).getVisibility());
        // The counts follow product 1001's attributes and params.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.attributeLayout)).getChildCount());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.paramsLayout)).getChildCount());
        // The copy button stays hidden for member 1, who is not a shop owner here.
        assertEquals(View.GONE, a.findViewById(R.id.copy).getVisibility());

        a.findViewById(R.id.productFav).performClick();
        waitFor(() -> label(a, R.id.productFav).equals("已收藏商品"));
        a.findViewById(R.id.storeFav).performClick();
        waitFor(() -> label(a, R.id.storeFav).equals("已收藏"));
        // A new screen reads the follow state from the backend, so this shows both follows were
        // saved.
        ProductActivity_ again = open(1001);
        assertEquals("已收藏商品", label(again, R.id.productFav));
        assertEquals("已收藏", label(again, R.id.storeFav));
        again.findViewById(R.id.storeFav).performClick();
        waitFor(() -> label(again, R.id.storeFav).equals("+收藏"));
        again.findViewById(R.id.productFav).performClick();
        waitFor(() -> label(again, R.id.productFav).equals("收藏商品"));
        // After undoing both, no follow records are left for member 1.
        assertEquals(0, backend.store.where("productFollows", "memberId", 1).size());
        assertEquals(0, backend.store.where("storeFollows", "memberId", 1).size());
    }

    /** The buy dialog picks the variant by its spec chips and quantity; cart adds it, buy adds it and opens the cart; an out-of-stock variant is refused. */
    @Test
    public void buyDialogAddsChosenVariant() {
        login(1);
        ProductActivity_ a = open(1013);
        a.findViewById(R.id.buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectSpecLayout).getVisibility());
        // Spec chips use spec value ids as view ids; chips 201 and 103 start active.
        assertTrue(d.findViewById(201).isActivated() && d.findViewById(103).isActivated());
        // Choosing chip 104 switches to the variant priced 59.90.
        d.findViewById(104).performClick();
        assertEquals("¥ 59.90", text(d.findViewById(R.id.price), R.id.price));
        assertEquals("薰衣草,3kg", text(d.findViewById(R.id.spec), R.id.spec));
        // One tap of add makes quantity 2, so the dialog starts at 1.
        d.findViewById(R.id.add).performClick();
        d.findViewById(R.id.cart).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals("已添加到购物车", toast());
        // 201 with 104 is variant 1014.
        assertEquals(1014L, cart(1).get(0).getLongValue("productId"));
        assertEquals(2L, cart(1).get(0).getLongValue("quantity"));

        a.findViewById(R.id.buy).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // Chips 202 and 104 pick a variant with no stock.
        d2.findViewById(202).performClick();
        d2.findViewById(104).performClick();
        assertEquals("库存0件", text(d2.findViewById(R.id.stock), R.id.stock));
        d2.findViewById(R.id.cart).performClick();
        waitFor(() -> "库存不足".equals(toast()));
        // The refused add left the cart at one row.
        assertEquals(1, cart(1).size());
        // 202 with 103 is in stock; buy adds it as variant 1015 and then opens the cart.
        d2.findViewById(103).performClick();
        d2.findViewById(R.id.buy).performClick();
        waitFor(() -> cart(1).size() == 2);
        assertEquals(1015L, cart(1).get(1).getLongValue("productId"));
        // The cart opens only after the add's answer, hence the wait.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(CartActivity_.class.getName(), started(a).getComponent().getClassName());
    }

    /** Fills the copy/modify dialog that the copy button opens and confirms it. */
    static void copyDialog(ProductActivity_ a, String name, String price) {
        // A null name leaves the name already in the dialog.
        a.findViewById(R.id.copy).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) d.findViewById(R.id.name)).setText(name);
        ((EditText) d.findViewById(R.id.price)).setText(price);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the answer dialog with this title and confirms it. */
    static void confirm(String title) {
        // The answer dialog comes after the request, while the copy dialog may still be latest, so
        // the title is matched before confirming.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the effects of the confirm click before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A retail shop owner copies a wholesale product into his shop (price 0 refused), modifies his copy, and a zero price deletes it. */
    @Test
    public void shopOwnerCopiesModifiesAndDeletes() {
        login(2);
        // Set after login and before open, so the detail screen sees member 2 as owner of store 12
        // with service type 1.
        JyApplication.serviceType = 1;
        JyApplication.myStoreid = 12;
        ProductActivity_ a = open(1021);
        assertEquals("复制到我的商铺", label(a, R.id.copy));
        // A copy at price 0 is refused, while the same price on one's own copy deletes it.
        copyDialog(a, null, "0");
        waitFor(() -> "价格不正确".equals(toast()));
        copyDialog(a, "烟台苹果", "99");
        confirm("查看商品");
        // The copy keeps the id of its source in copiedFrom.
        JSONObject mine = backend.store.first("products", "copiedFrom", 1021);
        assertEquals(12L, mine.getLongValue("storeId"));
        assertEquals("烟台苹果", mine.getString("name"));
        // Confirming that answer opens the new copy.
        Intent next = started(a);
        assertEquals(mine.getLongValue("id"), next.getLongExtra("id", 0));

        ProductActivity_ copy = start(ProductActivity_.class, next);
        // On one's own product the button turns to modify or delete and the buy bar is hidden.
        waitFor(() -> label(copy, R.id.copy).equals("修改/删除"));
        assertEquals(View.GONE, copy.findViewById(R.id.buy_layout).getVisibility());
        copyDialog(copy, null, "109");
        confirm("修改成功");
        assertEquals("109.00元", label(copy, R.id.productFavPrice));
        // The price is stored as typed and shown with two decimals.
        assertEquals("109", mine.getString("price"));
        copyDialog(copy, null, "0");
        confirm("删除成功");
        assertTrue(copy.isFinishing());
        assertNull(backend.store.first("products", "copiedFrom", 1021));
    }

    /** Share reports the platform picked; consult opens the chat with the store owner; a hidden wholesale price offers the consultation entry. */
    @Test
    public void shareAndConsult() {
        login(1);
        ProductActivity_ a = open(1001);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        ListView platforms = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 1 of the platform list is WEIXIN_CIRCLE.
        platforms.performItemClick(platforms.getChildAt(1), 1, 1);
        waitFor(() -> backend.store.where("spreads", "memberId", 1).size() == 1);
        assertEquals("WEIXIN_CIRCLE", backend.store.where("spreads", "memberId", 1).get(0).getString("platform"));

        toolbar.getMenu().performIdentifierAction(R.id.action_consult, 0);
        Intent chat = started(a);
        assertEquals(MessageListActivity_.class.getName(), chat.getComponent().getClassName());
        // Session 3 is the chat with the owner of product 1001's store.
        assertEquals(3L, chat.getLongExtra("sessionSId", 0));

        ProductActivity_ wholesale = open(1020);
        // Product 1020's price is hidden and a consultation entry is offered.
        assertEquals(View.GONE, wholesale.findViewById(R.id.price_layout).getVisibility());
        wholesale.findViewById(R.id.consultation).performClick();
        assertEquals(1L, started(wholesale).getLongExtra("sessionSId", 0));
    }
}
