/*
 * Connects the icon, name and store introduction fields of the followed-store row holder to their
 * views, and nulls them on unbind. findRequiredView fails when the row layout lacks one of these
 * IDs, and castView checks each view's type.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MemberStoreFollowFragment$ItemViewHolder$$ViewBinder<T extends MemberStoreFollowFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    // The store_intro view fills the field storeIntro, the name given in lookup errors.
    view = (View) finder.findRequiredView(source, R.id.store_intro, "field 'storeIntro'");
    target.storeIntro = (TextView) finder.castView(view, R.id.store_intro, "field 'storeIntro'");
  }

  @Override
  public void unbind(T target) {
    target.icon = null;
    target.name = null;
    target.storeIntro = null;
  }
}
