package com.calbelio.app.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.AppTest;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the order tests: cart rows, list rows, the confirm dialog. */
abstract class OrderTest extends AppTest {

    /** Puts quantity of the product in the member's cart; returns the row id. */
    long cart(long uid, long productId, long quantity) {
        JSONObject c = new JSONObject();
        c.put("memberId", uid);
        c.put("productId", productId);
        c.put("quantity", quantity);
        return backend.store.add("cartItems", c).getLongValue("id");
    }

    JSONObject order(long id) {
        return backend.store.get("orders", id);
    }

    /** Waits until the list holds at least n rows. */
    static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    /** The laid-out view of row pos. */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 6000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
