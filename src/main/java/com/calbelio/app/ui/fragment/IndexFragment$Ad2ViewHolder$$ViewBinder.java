/*
 * Fills an Ad2ViewHolder's banner image and msg text fields from its row view, and unbind clears
 * them again; the holder's constructor starts this through ButterKnife.bind.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$Ad2ViewHolder$$ViewBinder<T extends IndexFragment.Ad2ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and names the field in its message.
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.msg, "field 'msg'");
    target.msg = finder.castView(view, R.id.msg, "field 'msg'");
  }

  @Override
  public void unbind(T target) {
    target.banner = null;
    target.msg = null;
  }
}
