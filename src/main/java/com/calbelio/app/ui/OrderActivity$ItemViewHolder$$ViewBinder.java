/*
 * Wires the five views of one product row into an OrderActivity.ItemViewHolder, and releases them.
 * ButterKnife.bind in the holder's constructor reaches bind with the inflated row as source. bind
 * looks up each id, casts the view to the field's type and assigns it. unbind nulls the same
 * fields.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderActivity$ItemViewHolder$$ViewBinder<T extends OrderActivity.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so an id missing from the row layout stops binding with the quoted
   * field text.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.spec, "field 'spec'");
    target.spec = finder.castView(view, R.id.spec, "field 'spec'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.spec = null;
    target.quantity = null;
    target.price = null;
    target.icon = null;
  }
}
