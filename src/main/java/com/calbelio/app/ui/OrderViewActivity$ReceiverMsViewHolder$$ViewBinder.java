/*
 * Links the four fields of OrderViewActivity.ReceiverMsViewHolder to views in the
 * item_order_receiver_ms row. bind looks each id up in source and casts it, failing with the
 * quoted field name when a view is absent or has the wrong type; note that the id checkbox maps to
 * the field checkBox. unbind sets all four fields back to null.
 */
package com.calbelio.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderViewActivity$ReceiverMsViewHolder$$ViewBinder<T extends OrderViewActivity.ReceiverMsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = finder.castView(view, R.id.mobile, "field 'mobile'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
    target.mobile = null;
    target.address = null;
    target.checkBox = null;
  }
}
