/*
 * Connects the five fields of OrderViewActivity.ItemViewHolder to views in an inflated product
 * row. ButterKnife.bind in the holder's constructor reaches bind here, which looks up each id in
 * source and casts the view to the field's type. It fails with the quoted field name if a view is
 * missing or has the wrong type, and unbind sets the same five fields back to null.
 */
package com.calbelio.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderViewActivity$ItemViewHolder$$ViewBinder<T extends OrderViewActivity.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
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

  @Override
  public void unbind(T target) {
    target.name = null;
    target.spec = null;
    target.quantity = null;
    target.price = null;
    target.icon = null;
  }
}
