/*
 * Binds the seven views of a ServerTrackViewHolder row: the image, title, address, verification
 * mark, visit count, distance and call button, and nulls them all in unbind. Several ids differ
 * from the field names, so a layout change must keep these id-to-field pairs in step.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$ServerTrackViewHolder$$ViewBinder<T extends IndexFragment.ServerTrackViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.server_list_item_img, "field 'server_list_item_img'");
    target.server_list_item_img = finder.castView(view, R.id.server_list_item_img, "field 'server_list_item_img'");
    // server_list_item_title is stored in the field name, and the holder writes the service name
    // into it.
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
    // server_list_call is cast to an ImageView; the holder tags it with the whole item so that its
    // click listener can read the item back.
    view = finder.findRequiredView(source, R.id.server_list_call, "field 'server_list_call'");
    target.server_list_call = finder.castView(view, R.id.server_list_call, "field 'server_list_call'");
  }

  @Override
  public void unbind(T target) {
    target.server_list_item_img = null;
    target.name = null;
    target.address = null;
    target.isaudit = null;
    target.hits = null;
    target.distance = null;
    target.server_list_call = null;
  }
}
