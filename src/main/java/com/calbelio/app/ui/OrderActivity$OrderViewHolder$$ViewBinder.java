/*
 * Fills the sixteen view fields of an OrderActivity.OrderViewHolder, one card per store order,
 * from its inflated layout, and clears them in unbind. The holder's constructor runs bind through
 * ButterKnife.bind, so every field is set before OrderViewHolder.bind uses them. Those fields
 * carry the store name, product rows, coupon spinner, shipping, memo, book amount, payment radio
 * buttons and subtotal. Each lookup is required, and castView checks the found view against the
 * field's type. The layout must therefore hold all sixteen ids with matching widget classes.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderActivity$OrderViewHolder$$ViewBinder<T extends OrderActivity.OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted strings only label failure messages. A missing or mistyped view reports that text,
   * so each string should name its field as spelled in the holder, for example 'noCcoupon' for
   * R.id.no_coupon.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_name, "field 'storeName'");
    target.storeName = finder.castView(view, R.id.store_name, "field 'storeName'");
    view = finder.findRequiredView(source, R.id.item_list_layout, "field 'itemListLayout'");
    target.itemListLayout = finder.castView(view, R.id.item_list_layout, "field 'itemListLayout'");
    view = finder.findRequiredView(source, R.id.coupon_layout, "field 'couponLayout'");
    target.couponLayout = finder.castView(view, R.id.coupon_layout, "field 'couponLayout'");
    view = finder.findRequiredView(source, R.id.coupon_code, "field 'couponCode'");
    target.couponCode = finder.castView(view, R.id.coupon_code, "field 'couponCode'");
    view = finder.findRequiredView(source, R.id.no_coupon, "field 'noCcoupon'");
    target.noCcoupon = finder.castView(view, R.id.no_coupon, "field 'noCcoupon'");
    view = finder.findRequiredView(source, R.id.shipping_method, "field 'shippingMethod'");
    target.shippingMethod = finder.castView(view, R.id.shipping_method, "field 'shippingMethod'");
    view = finder.findRequiredView(source, R.id.subcount, "field 'subcount'");
    target.subcount = finder.castView(view, R.id.subcount, "field 'subcount'");
    view = finder.findRequiredView(source, R.id.subtotal, "field 'subtotal'");
    target.subtotal = finder.castView(view, R.id.subtotal, "field 'subtotal'");
    view = finder.findRequiredView(source, R.id.memo, "field 'memo'");
    target.memo = finder.castView(view, R.id.memo, "field 'memo'");
    view = finder.findRequiredView(source, R.id.book_amount, "field 'bookAmount'");
    target.bookAmount = finder.castView(view, R.id.book_amount, "field 'bookAmount'");
    view = finder.findRequiredView(source, R.id.pay_type, "field 'payType'");
    target.payType = finder.castView(view, R.id.pay_type, "field 'payType'");
    // shipping_layout and subcount_layout are plain ViewGroup fields, so any container class in
    // the layout passes the cast for these two ids.
    view = finder.findRequiredView(source, R.id.shipping_layout, "field 'shipping_layout'");
    target.shipping_layout = finder.castView(view, R.id.shipping_layout, "field 'shipping_layout'");
    view = finder.findRequiredView(source, R.id.subcount_layout, "field 'subcount_layout'");
    target.subcount_layout = finder.castView(view, R.id.subcount_layout, "field 'subcount_layout'");
    view = finder.findRequiredView(source, R.id.is_cash, "field 'isCash'");
    target.isCash = finder.castView(view, R.id.is_cash, "field 'isCash'");
    view = finder.findRequiredView(source, R.id.is_onlinePayment, "field 'isOnlinePayment'");
    target.isOnlinePayment = finder.castView(view, R.id.is_onlinePayment, "field 'isOnlinePayment'");
    view = finder.findRequiredView(source, R.id.shipping_method_name, "field 'shipping_method_name'");
    target.shipping_method_name = finder.castView(view, R.id.shipping_method_name, "field 'shipping_method_name'");
  }

  /**
   * Nulls the same sixteen fields that bind set. A field added to bind needs a matching line here,
   * or the holder keeps holding its old view after unbinding.
   */
  @Override public void unbind(T target) {
    target.storeName = null;
    target.itemListLayout = null;
    target.couponLayout = null;
    target.couponCode = null;
    target.noCcoupon = null;
    target.shippingMethod = null;
    target.subcount = null;
    target.subtotal = null;
    target.memo = null;
    target.bookAmount = null;
    target.payType = null;
    target.shipping_layout = null;
    target.subcount_layout = null;
    target.isCash = null;
    target.isOnlinePayment = null;
    target.shipping_method_name = null;
  }
}
