/*
 * Binds the seven views of a ServerTrackViewHolder from its inflated row by id and sets them all
 * back to null on unbind. Each view must be present in the row layout, because findRequiredView
 * fails on a missing id. castView then converts the view to the field's type.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class Server2FloorList_Activity$ServerTrackViewHolder$$ViewBinder<T extends Server2FloorList_Activity.ServerTrackViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * The label string given with each id is used only in error messages, so it names the field that
   * could not be bound.
   */
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.server_list_item_img, "field 'server_list_item_img'");
    target.server_list_item_img = finder.castView(view, R.id.server_list_item_img, "field 'server_list_item_img'");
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
   * Clearing every field keeps the holder from holding on to views after unbind; any field added
   * to bind needs a matching line here.
   */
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
