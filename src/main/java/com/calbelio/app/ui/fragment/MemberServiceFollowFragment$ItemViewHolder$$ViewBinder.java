/*
 * Connects each view field of the followed-service row holder to its view in the service list row
 * layout, and clears those fields on unbind. Each lookup uses findRequiredView, which fails when
 * the ID is missing, and castView, which checks the field's type. The quoted field name is the one
 * reported when a lookup fails. Most IDs match their field names, but the title, address, hits,
 * audit and distance views go into the shorter fields name, address, hits, isaudit and distance.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MemberServiceFollowFragment$ItemViewHolder$$ViewBinder<T extends MemberServiceFollowFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.server_list_item_img, "field 'server_list_item_img'");
    target.server_list_item_img = (CircleImageView) finder.castView(view, R.id.server_list_item_img, "field 'server_list_item_img'");
    // The title view fills the field called name, so any error for this ID names the field, not
    // the view.
    view = (View) finder.findRequiredView(source, R.id.server_list_item_title, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.server_list_item_title, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.server_list_item_address, "field 'address'");
    target.address = (TextView) finder.castView(view, R.id.server_list_item_address, "field 'address'");
    view = (View) finder.findRequiredView(source, R.id.server_list_item_hits, "field 'hits'");
    target.hits = (TextView) finder.castView(view, R.id.server_list_item_hits, "field 'hits'");
    view = (View) finder.findRequiredView(source, R.id.server_list_item_isaudit, "field 'isaudit'");
    target.isaudit = (TextView) finder.castView(view, R.id.server_list_item_isaudit, "field 'isaudit'");
    view = (View) finder.findRequiredView(source, R.id.server_list_item_distance, "field 'distance'");
    target.distance = (TextView) finder.castView(view, R.id.server_list_item_distance, "field 'distance'");
    view = (View) finder.findRequiredView(source, R.id.server_list_call, "field 'server_list_call'");
    target.server_list_call = (ImageView) finder.castView(view, R.id.server_list_call, "field 'server_list_call'");
  }

  @Override
  public void unbind(T target) {
    // This must clear exactly the fields set in bind, including the call icon that carries a click
    // listener.
    target.server_list_item_img = null;
    target.name = null;
    target.address = null;
    target.hits = null;
    target.isaudit = null;
    target.distance = null;
    target.server_list_call = null;
  }
}
