/*
 * Butter Knife binder for the check-cashing list row holder: bind fills the five TextView fields
 * from the row view, and unbind clears them.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class CheckCashingListFragment$ItemViewHolder$$ViewBinder<T extends CheckCashingListFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each view is looked up as required, so a row layout lacking one of these ids makes binding
    // fail instead of leaving a null field; the cast targets the field's declared type.
    view = finder.findRequiredView(source, R.id.event, "field 'event'");
    target.event = finder.castView(view, R.id.event, "field 'event'");
    view = finder.findRequiredView(source, R.id.point, "field 'point'");
    target.point = finder.castView(view, R.id.point, "field 'point'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = finder.castView(view, R.id.status, "field 'status'");
    view = finder.findRequiredView(source, R.id.memo, "field 'memo'");
    target.memo = finder.castView(view, R.id.memo, "field 'memo'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the holder stop holding on to the row's views.
    target.event = null;
    target.point = null;
    target.time = null;
    target.status = null;
    target.memo = null;
  }
}
