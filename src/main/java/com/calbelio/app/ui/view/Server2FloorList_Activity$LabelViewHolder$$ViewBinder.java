/*
 * Binds the label TextView of a LabelViewHolder from its item view by id and clears it again on
 * unbind; findRequiredView fails when no view with that id exists.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class Server2FloorList_Activity$LabelViewHolder$$ViewBinder<T extends Server2FloorList_Activity.LabelViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_service, "field 'label'");
    target.label = finder.castView(view, R.id.label_service, "field 'label'");
  }

  @Override
  public void unbind(T target) {
    target.label = null;
  }
}
