/*
 * Finds the pager and its SmartTabLayout strip in an AppViewHolder's row view and stores them in
 * the holder, whose bind later links the two; unbind nulls both.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$AppViewHolder$$ViewBinder<T extends IndexFragment.AppViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so a layout without the viewpager id fails here with an exception.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.viewpagertab, "field 'smartTabLayout'");
    target.smartTabLayout = finder.castView(view, R.id.viewpagertab, "field 'smartTabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.smartTabLayout = null;
  }
}
