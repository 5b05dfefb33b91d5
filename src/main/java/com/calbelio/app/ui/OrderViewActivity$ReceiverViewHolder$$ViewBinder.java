/*
 * Links the six fields of OrderViewActivity.ReceiverViewHolder to views in the item_order_receiver
 * row. bind finds each id in source, casting only the TextView fields, and fails with the quoted
 * field name when a view is missing; unbind nulls the same six fields.
 */
package com.calbelio.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderViewActivity$ReceiverViewHolder$$ViewBinder<T extends OrderViewActivity.ReceiverViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = finder.castView(view, R.id.mobile, "field 'mobile'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    view = finder.findRequiredView(source, R.id.call, "field 'call'");
    // call and message are plain View fields, so they are assigned without a cast;
    // ReceiverViewHolder sets itself as their click listener right after binding, so both must be
    // found here first.
    target.call = view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = view;
  }

  @Override
  public void unbind(T target) {
    target.name = null;
    target.mobile = null;
    target.address = null;
    target.add = null;
    target.call = null;
    target.message = null;
  }
}
