/*
 * Fills the event, point and time TextViews of an income row holder by resource id, and nulls them
 * on unbind so the holder stops holding the row's views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MemberIncomeFragment$ItemViewHolder$$ViewBinder<T extends MemberIncomeFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is missing from the layout, and the quoted field name
   * appears in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event, "field 'event'");
    target.event = finder.castView(view, R.id.event, "field 'event'");
    view = finder.findRequiredView(source, R.id.point, "field 'point'");
    target.point = finder.castView(view, R.id.point, "field 'point'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
  }

  /**
   * After this, the holder's views are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.event = null;
    target.point = null;
    target.time = null;
  }
}
