/*
 * Fills the icon, name and more fields of a category row holder from its item view, and clears
 * them again. bind finds each id with findRequiredView, which fails rather than returning null
 * when the layout lacks that id, then casts the view to the field's type.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class ProductCategoryListFragment$ViewHolder$$ViewBinder<T extends ProductCategoryListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.more, "field 'more'");
    target.more = finder.castView(view, R.id.more, "field 'more'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the holder keeps no view references; the fields stay null until bind runs
    // again.
    target.icon = null;
    target.name = null;
    target.more = null;
  }
}
