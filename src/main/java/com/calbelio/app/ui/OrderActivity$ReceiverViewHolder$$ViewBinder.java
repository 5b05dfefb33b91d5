/*
 * Binds the name, mobile, address and add views of the delivery-address row into
 * OrderActivity.ReceiverViewHolder, and clears them in unbind. ReceiverViewHolder.bind shows
 * either the address or the add prompt, depending on whether the receiver's id is above zero. So
 * both views must exist in the row layout.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderActivity$ReceiverViewHolder$$ViewBinder<T extends OrderActivity.ReceiverViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = finder.castView(view, R.id.mobile, "field 'mobile'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.mobile = null;
    target.address = null;
    target.add = null;
  }
}
