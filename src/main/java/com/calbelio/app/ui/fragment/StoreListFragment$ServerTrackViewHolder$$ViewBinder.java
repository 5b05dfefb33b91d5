/*
 * Binds the seven views of a store list row to ServerTrackViewHolder. Each id is looked up, must
 * be present, and is cast to its field's type: two as ImageView and five as TextView. unbind
 * clears the same seven fields, so the holder drops its references to the row's views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class StoreListFragment$ServerTrackViewHolder$$ViewBinder<T extends StoreListFragment.ServerTrackViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.server_list_item_img, "field 'server_list_item_img'");
    target.server_list_item_img = finder.castView(view, R.id.server_list_item_img, "field 'server_list_item_img'");
    // The error text names the field rather than the id, because the title view is stored in name.
    view = finder.findRequiredView(source, R.id.server_list_item_title, "field 'name'");
    target.name = finder.castView(view, R.id.server_list_item_title, "field 'name'");
    view = finder.findRequiredView(source, R.id.server_list_item_address, "field 'address'");
    target.address = finder.castView(view, R.id.server_list_item_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.server_list_item_isaudit, "field 'isaudit'");
    target.isaudit = finder.castView(view, R.id.server_list_item_isaudit, "field 'isaudit'");
    view = finder.findRequiredView(source, R.id.server_list_item_hits, "field 'hits'");
    target.hits = finder.castView(view, R.id.server_list_item_hits, "field 'hits'");
    view = finder.findRequiredView(source, R.id.server_list_item_distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.server_list_item_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.server_list_call, "field 'server_list_call'");
    target.server_list_call = finder.castView(view, R.id.server_list_call, "field 'server_list_call'");
  }

  /**
   * Every field that bind assigns is nulled here; a view added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.server_list_item_img = null;
    target.name = null;
    target.address = null;
    target.isaudit = null;
    target.hits = null;
    target.distance = null;
    target.server_list_call = null;
  }
}
