/*
 * Attaches the title text, check-mark image and container layout of an offer-service list row to
 * the matching fields of a ServerTrackViewHolder by resource id, and clears those fields again on
 * unbind.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class OfferServiceTypeActivity$ServerTrackViewHolder$$ViewBinder<T extends OfferServiceTypeActivity.ServerTrackViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * Each lookup names its field in the description string, so a row layout missing one of these
   * ids fails here with that field named instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offerservice_item_title, "field 'name'");
    target.name = finder.castView(view, R.id.offerservice_item_title, "field 'name'");
    view = finder.findRequiredView(source, R.id.offerservice_item_select, "field 'select'");
    target.select = finder.castView(view, R.id.offerservice_item_select, "field 'select'");
    view = finder.findRequiredView(source, R.id.offerservice_item_lay, "field 'lay'");
    target.lay = finder.castView(view, R.id.offerservice_item_lay, "field 'lay'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.select = null;
    target.lay = null;
  }
}
