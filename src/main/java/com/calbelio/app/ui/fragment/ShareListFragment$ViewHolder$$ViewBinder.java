/*
 * Binds the four text views of a share list row to the holder's fields. Each view is looked up by
 * its resource id, must be present, and is cast to its field's type. unbind sets the same four
 * fields back to null, so the holder no longer refers to the row's views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class ShareListFragment$ViewHolder$$ViewBinder<T extends ShareListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the id is missing from the row
    // layout.
    view = finder.findRequiredView(source, R.id.sharename, "field 'sharename'");
    target.sharename = finder.castView(view, R.id.sharename, "field 'sharename'");
    view = finder.findRequiredView(source, R.id.sharedesc, "field 'sharedesc'");
    target.sharedesc = finder.castView(view, R.id.sharedesc, "field 'sharedesc'");
    view = finder.findRequiredView(source, R.id.fabao, "field 'fabao'");
    target.fabao = finder.castView(view, R.id.fabao, "field 'fabao'");
    view = finder.findRequiredView(source, R.id.introduction, "field 'introduction'");
    target.introduction = finder.castView(view, R.id.introduction, "field 'introduction'");
  }

  @Override public void unbind(T target) {
    target.sharename = null;
    target.sharedesc = null;
    target.fabao = null;
    target.introduction = null;
  }
}
