/*
 * Binds label and labelmore for a LabelViewHolder from its row view and clears them on unbind;
 * each lookup is required and throws otherwise, so the layout must contain both ids.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$LabelViewHolder$$ViewBinder<T extends IndexFragment.LabelViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.labelmore, "field 'labelmore'");
    target.labelmore = finder.castView(view, R.id.labelmore, "field 'labelmore'");
  }

  @Override
  public void unbind(T target) {
    target.label = null;
    target.labelmore = null;
  }
}
