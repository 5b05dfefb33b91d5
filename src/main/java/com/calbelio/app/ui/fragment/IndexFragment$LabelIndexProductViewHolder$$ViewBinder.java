/*
 * Binds the four views of a LabelIndexProductViewHolder when its constructor calls
 * ButterKnife.bind; unbind clears them so the holder no longer refers to the row view.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$LabelIndexProductViewHolder$$ViewBinder<T extends IndexFragment.LabelIndexProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.label_time, "field 'labelTime'");
    target.labelTime = finder.castView(view, R.id.label_time, "field 'labelTime'");
    // label_div is declared as a plain View, so it is stored without castView; the other three
    // views are cast to their TextView fields.
    view = finder.findRequiredView(source, R.id.label_div, "field 'label_div'");
    target.label_div = view;
    view = finder.findRequiredView(source, R.id.product_other, "field 'productOther'");
    target.productOther = finder.castView(view, R.id.product_other, "field 'productOther'");
  }

  @Override
  public void unbind(T target) {
    target.label = null;
    target.labelTime = null;
    target.label_div = null;
    target.productOther = null;
  }
}
