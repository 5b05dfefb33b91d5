/*
 * Binds the name, mobile and address texts and the check box of one service-station row into
 * OrderActivity.ReceiverMsViewHolder, and clears them in unbind. The holder's constructor attaches
 * its click listener to checkBox right after this runs, so the field is already set by then. The
 * box is found under R.id.checkbox and stored in the field spelled checkBox.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderActivity$ReceiverMsViewHolder$$ViewBinder<T extends OrderActivity.ReceiverMsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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

  @Override public void unbind(T target) {
    target.name = null;
    target.mobile = null;
    target.address = null;
    target.checkBox = null;
  }
}
