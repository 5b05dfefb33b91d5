/*
 * Binds the four views of StoreFragment.StoreLabelViewHolder: the section title, a time label, a
 * divider and the productOther link, whose text and visibility the holder switches by store type.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class StoreFragment$StoreLabelViewHolder$$ViewBinder<T extends com.calbelio.app.ui.fragment.StoreFragment.StoreLabelViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.label_time, "field 'labelTime'");
    target.labelTime = finder.castView(view, R.id.label_time, "field 'labelTime'");
    // The divider field is typed as plain View, so the found view is stored directly with no cast.
    view = finder.findRequiredView(source, R.id.label_div, "field 'label_div'");
    target.label_div = view;
    view = finder.findRequiredView(source, R.id.product_other, "field 'productOther'");
    target.productOther = finder.castView(view, R.id.product_other, "field 'productOther'");
  }

  /**
   * Clears the four references in the same order they were set.
   */
  @Override
  public void unbind(T target) {
    target.label = null;
    target.labelTime = null;
    target.label_div = null;
    target.productOther = null;
  }
}
