/*
 * Looks up the banner view in an AdViewHolder's row view and stores it in the holder, cast to the
 * field's type; unbind sets it back to null.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$AdViewHolder$$ViewBinder<T extends IndexFragment.AdViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
  }

  @Override
  public void unbind(T target) {
    target.banner = null;
  }
}
