/*
 * Binds the banner_splash_pager view into the BannerViewHolder field banner, cast to its
 * BannerView type, and nulls that field on unbind; the id and the field name differ.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$BannerViewHolder$$ViewBinder<T extends IndexFragment.BannerViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_splash_pager, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner_splash_pager, "field 'banner'");
  }

  @Override
  public void unbind(T target) {
    target.banner = null;
  }
}
