/*
 * Binds the address text and the edit view of a MemberReceiverListFragment row by layout id, and
 * clears them on unbind.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MemberReceiverListFragment$ItemViewHolder$$ViewBinder<T extends MemberReceiverListFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    // edit is declared as a plain View, so the found view is stored without a cast.
    target.edit = view;
  }

  @Override
  public void unbind(T target) {
    target.address = null;
    target.edit = null;
  }
}
