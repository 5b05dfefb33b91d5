/*
 * Connects the single label text view of StoreFragment.StoreLabelBlankViewHolder, the row that
 * shows the placeholder line when a store has no products, and nulls it on unbind.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class StoreFragment$StoreLabelBlankViewHolder$$ViewBinder<T extends com.calbelio.app.ui.fragment.StoreFragment.StoreLabelBlankViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
  }

  @Override
  public void unbind(T target) {
    target.label = null;
  }
}
