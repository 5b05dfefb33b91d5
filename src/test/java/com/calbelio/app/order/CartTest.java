/*
 * Robolectric tests of the cart screen: items are seeded into the test backend with cart(), then
 * checking, quantity changes, removal and checkout are driven through the UI. Totals are read from
 * the currency view after each step and quantities from the backend rows. The second test covers
 * an empty cart and a quantity that would drop below 1.
 */
package com.calbelio.app.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.ui.CartActivity_;
import com.calbelio.app.ui.OrderActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends OrderTest {

    /** Cart by store: check an item, +1, check all, remove after the confirm; buy opens the order with the checked ids. */
    @Test
    public void cartChecksChangesRemovesAndBuys() {
        login(1);
        // cart(member, product, quantity) returns the cart item id, used later to read the backend
        // row.
        long cherry = cart(1, 1001, 2), tissue = cart(1, 1012, 1);
        CartActivity_ a = start(CartActivity_.class);
        View root = a.getWindow().getDecorView();
        // Four rows: each store's name row followed by its one item, so items sit at positions 1
        // and 3.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recyclerView), 4);
        assertEquals("江南水果直供团", text(row(rv, 0), R.id.name));
        assertEquals("李四便利店", text(row(rv, 2), R.id.name));
        assertEquals("清风抽纸 12包", text(row(rv, 3), R.id.name));

        row(rv, 1).findViewById(R.id.selected).performClick();
        // Checking two of product 1001 totals 336.00, that is, 168.00 each.
        assertEquals("¥ 336.00", text(root, R.id.currency));
        row(rv, 1).findViewById(R.id.add).performClick();
        // +1 goes through the backend, so the total is polled: 3 × 168.00 = 504.00, with quantity
        // 3 stored.
        waitFor(() -> "¥ 504.00".equals(text(root, R.id.currency)));
        assertEquals(3, backend.store.get("cartItems", cherry).getLongValue("quantity"));

        a.findViewById(R.id.checkAll).performClick();
        // Check all adds the tissue: 504.00 + 25.90 = 529.90.
        assertEquals("¥ 529.90", text(root, R.id.currency));
        row(rv, 3).findViewById(R.id.remove).performClick();
        confirm();
        // Two rows left: removing the store's only item also removes its name row.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertNull(backend.store.get("cartItems", tissue));
        assertEquals("¥ 504.00", text(root, R.id.currency));

        a.findViewById(R.id.buy).performClick();
        Intent next = started(a);
        assertEquals(OrderActivity_.class.getName(), next.getComponent().getClassName());
        // itemIds carries only the checked cherry id, as a String.
        assertEquals(String.valueOf(cherry), next.getStringExtra("itemIds"));
    }

    /** An empty cart shows so and opens no order; a quantity below 1 is refused and kept. */
    @Test
    public void emptyCartAndQuantityBelowOneAreRefused() {
        login(1);
        CartActivity_ a = start(CartActivity_.class);
        waitFor(() -> a.findViewById(R.id.cartEmpty).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.buy).performClick();
        assertEquals("选择结算商品", toast());
        // No checked item, so only the toast appears and no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        long tissue = cart(1, 1012, 1);
        // The item was added after the screen loaded, so onRefresh is called to fetch it again.
        a.onRefresh();
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recyclerView), 2);
        // Reducing a quantity of 1 is refused with a toast, and the backend keeps 1.
        row(rv, 1).findViewById(R.id.reduce).performClick();
        waitFor(() -> "数量不能小于1".equals(toast()));
        assertEquals(1, backend.store.get("cartItems", tissue).getLongValue("quantity"));
    }
}
