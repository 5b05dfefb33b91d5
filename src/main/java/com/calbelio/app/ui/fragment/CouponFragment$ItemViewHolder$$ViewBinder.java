/*
 * Butter Knife binder for the coupon row holder: bind fills the six TextView fields from the row
 * view, and unbind clears them.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class CouponFragment$ItemViewHolder$$ViewBinder<T extends CouponFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is required, so a row layout missing one of these ids fails at bind time instead
    // of leaving a null field; castView converts to the field type.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.get, "field 'get'");
    target.get = finder.castView(view, R.id.get, "field 'get'");
    view = finder.findRequiredView(source, R.id.fabao, "field 'fabao'");
    target.fabao = finder.castView(view, R.id.fabao, "field 'fabao'");
    view = finder.findRequiredView(source, R.id.storename, "field 'storename'");
    target.storename = finder.castView(view, R.id.storename, "field 'storename'");
    view = finder.findRequiredView(source, R.id.introduction, "field 'introduction'");
    target.introduction = finder.castView(view, R.id.introduction, "field 'introduction'");
  }

  @Override
  public void unbind(T target) {
    // Clearing all six fields releases the holder's hold on the row's views once binding ends.
    target.name = null;
    target.time = null;
    target.get = null;
    target.fabao = null;
    target.storename = null;
    target.introduction = null;
  }
}
