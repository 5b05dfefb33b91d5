/*
 * Fills the eight widget fields of a MemberOrderFragment order row from the row's view tree, and
 * clears them again. Each field is found by its layout id and then cast to the field's declared
 * type. A missing id or a view of the wrong type fails inside the finder, which is given the
 * quoted field description to report. unbind drops every reference that bind set, so a detached
 * row no longer holds its views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MemberOrderFragment$OrderViewHolder$$ViewBinder<T extends MemberOrderFragment.OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each id is looked up and then cast, one after the other. Any required view that cannot be
    // found stops the binding at that point, so the later fields stay unset.
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'create_time'");
    target.create_time = finder.castView(view, R.id.create_time, "field 'create_time'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = finder.castView(view, R.id.status, "field 'status'");
    view = finder.findRequiredView(source, R.id.currency, "field 'currency'");
    target.currency = finder.castView(view, R.id.currency, "field 'currency'");
    view = finder.findRequiredView(source, R.id.shipping, "field 'shipping'");
    target.shipping = finder.castView(view, R.id.shipping, "field 'shipping'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.item_list_layout, "field 'item_list_layout'");
    target.item_list_layout = finder.castView(view, R.id.item_list_layout, "field 'item_list_layout'");
    view = finder.findRequiredView(source, R.id.store, "field 'store'");
    target.store = finder.castView(view, R.id.store, "field 'store'");
  }

  @Override
  public void unbind(T target) {
    // Sets each field bound above back to null. A row used after this point has no widgets to
    // write to.
    target.name = null;
    target.create_time = null;
    target.status = null;
    target.currency = null;
    target.shipping = null;
    target.count = null;
    target.item_list_layout = null;
    target.store = null;
  }
}
