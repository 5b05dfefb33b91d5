/*
 * Binds a store header holder's name label and selection checkbox by resource id, failing if
 * either is missing from the layout. unbind clears both fields again.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class CartActivity$StoreViewHolder$$ViewBinder<T extends CartActivity.StoreViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.selected, "field 'selected'");
    target.selected = finder.castView(view, R.id.selected, "field 'selected'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the header's views from the holder.
    target.name = null;
    target.selected = null;
  }
}
