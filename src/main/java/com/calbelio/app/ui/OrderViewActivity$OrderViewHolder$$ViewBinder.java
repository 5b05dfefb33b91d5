/*
 * Wires the twenty-three fields of OrderViewActivity.OrderViewHolder to views in the inflated
 * item_order_view row. The holder's constructor calls ButterKnife.bind, which reaches bind here
 * with the row view as source. Each step finds a view by id and, for fields declared as a narrower
 * type, casts it to that type. unbind sets every one of those fields back to null, so the two
 * methods must cover exactly the same fields. The quoted strings name the Java field rather than
 * the layout id, which is why some differ, for example store_name for storeName.
 */
package com.calbelio.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderViewActivity$OrderViewHolder$$ViewBinder<T extends OrderViewActivity.OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Reused for every lookup; it only carries each found view to the assignment that follows it.
    View view;
    // findRequiredView fails with an error containing the quoted text when the row has no view
    // with this id, so a layout edit that drops an id shows up at bind time instead of as a later
    // null field.
    view = finder.findRequiredView(source, R.id.store_name, "field 'storeName'");
    // castView checks the found view against the field's declared type, here TextView, and fails
    // with the same field name if it does not match.
    target.storeName = finder.castView(view, R.id.store_name, "field 'storeName'");
    view = finder.findRequiredView(source, R.id.item_list_layout, "field 'itemListLayout'");
    // itemListLayout and shipping_layout are declared as LinearLayout, so the layout must use a
    // LinearLayout for these ids; OrderViewHolder.bind calls addView and removeAllViews on them.
    target.itemListLayout = finder.castView(view, R.id.item_list_layout, "field 'itemListLayout'");
    view = finder.findRequiredView(source, R.id.shipping_layout, "field 'shipping_layout'");
    target.shipping_layout = finder.castView(view, R.id.shipping_layout, "field 'shipping_layout'");
    view = finder.findRequiredView(source, R.id.shipping_method_layout, "field 'shipping_method_layout'");
    // Fields declared as plain View need no cast, so the found view is assigned directly; the
    // holder only changes their visibility or click listener.
    target.shipping_method_layout = view;
    view = finder.findRequiredView(source, R.id.pay_method_layout, "field 'pay_method_layout'");
    target.pay_method_layout = view;
    view = finder.findRequiredView(source, R.id.shipping_status_layout, "field 'shipping_status_layout'");
    target.shipping_status_layout = view;
    view = finder.findRequiredView(source, R.id.memo_layout, "field 'memo_layout'");
    target.memo_layout = view;
    view = finder.findRequiredView(source, R.id.memo, "field 'memo'");
    target.memo = finder.castView(view, R.id.memo, "field 'memo'");
    view = finder.findRequiredView(source, R.id.sysnote_layout, "field 'sysnote_layout'");
    target.sysnote_layout = view;
    view = finder.findRequiredView(source, R.id.sysnote, "field 'sysnote'");
    target.sysnote = finder.castView(view, R.id.sysnote, "field 'sysnote'");
    view = finder.findRequiredView(source, R.id.coupon, "field 'coupon'");
    target.coupon = finder.castView(view, R.id.coupon, "field 'coupon'");
    view = finder.findRequiredView(source, R.id.shipping_method, "field 'shippingMethod'");
    target.shippingMethod = finder.castView(view, R.id.shipping_method, "field 'shippingMethod'");
    view = finder.findRequiredView(source, R.id.pay_method, "field 'payMethod'");
    target.payMethod = finder.castView(view, R.id.pay_method, "field 'payMethod'");
    view = finder.findRequiredView(source, R.id.subcount, "field 'subcount'");
    target.subcount = finder.castView(view, R.id.subcount, "field 'subcount'");
    view = finder.findRequiredView(source, R.id.subtotal, "field 'subtotal'");
    target.subtotal = finder.castView(view, R.id.subtotal, "field 'subtotal'");
    view = finder.findRequiredView(source, R.id.order_status, "field 'orderStatus'");
    target.orderStatus = finder.castView(view, R.id.order_status, "field 'orderStatus'");
    view = finder.findRequiredView(source, R.id.pay_status, "field 'payStatus'");
    target.payStatus = finder.castView(view, R.id.pay_status, "field 'payStatus'");
    view = finder.findRequiredView(source, R.id.shipping_status, "field 'shippingStatus'");
    target.shippingStatus = finder.castView(view, R.id.shipping_status, "field 'shippingStatus'");
    view = finder.findRequiredView(source, R.id.complaint_status, "field 'complaintStatus'");
    target.complaintStatus = finder.castView(view, R.id.complaint_status, "field 'complaintStatus'");
    view = finder.findRequiredView(source, R.id.refunds_status, "field 'refundsStatus'");
    target.refundsStatus = finder.castView(view, R.id.refunds_status, "field 'refundsStatus'");
    // complaintLayout and refundsLayout are containers that OrderViewHolder.bind makes visible and
    // clickable when a complaint or refund exists.
    view = finder.findRequiredView(source, R.id.complaint_layout, "field 'complaintLayout'");
    target.complaintLayout = view;
    view = finder.findRequiredView(source, R.id.refunds_layout, "field 'refundsLayout'");
    target.refundsLayout = view;
    view = finder.findRequiredView(source, R.id.pay_status_layout, "field 'pay_status_layout'");
    target.pay_status_layout = view;
  }

  /**
   * After this runs, OrderViewHolder.bind would dereference null fields, so it must not be called
   * on an unbound holder.
   */
  @Override
  public void unbind(T target) {
    target.storeName = null;
    target.itemListLayout = null;
    target.shipping_layout = null;
    target.shipping_method_layout = null;
    target.pay_method_layout = null;
    target.shipping_status_layout = null;
    target.memo_layout = null;
    target.memo = null;
    target.sysnote_layout = null;
    target.sysnote = null;
    target.coupon = null;
    target.shippingMethod = null;
    target.payMethod = null;
    target.subcount = null;
    target.subtotal = null;
    target.orderStatus = null;
    target.payStatus = null;
    target.shippingStatus = null;
    target.complaintStatus = null;
    target.refundsStatus = null;
    target.complaintLayout = null;
    target.refundsLayout = null;
    target.pay_status_layout = null;
  }
}
