/*
 * Binds the label and labelmore text views of the service-station heading row into
 * OrderActivity.StationLabelViewHolder, and nulls them in unbind. It uses the same two ids as the
 * receiver heading, found in that row's own layout.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OrderActivity$StationLabelViewHolder$$ViewBinder<T extends OrderActivity.StationLabelViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.labelmore, "field 'labelmore'");
    target.labelmore = finder.castView(view, R.id.labelmore, "field 'labelmore'");
  }

  @Override public void unbind(T target) {
    target.label = null;
    target.labelmore = null;
  }
}
