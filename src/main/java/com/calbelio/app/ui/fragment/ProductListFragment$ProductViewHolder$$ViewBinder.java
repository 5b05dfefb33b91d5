/*
 * Fills the seven view fields of a product row holder from its item view, and clears them again.
 * Each id is found with findRequiredView, which fails rather than returning null when the layout
 * lacks it. The view is then cast to the field's declared type, so the layout's views must match
 * those types, for example cart_lay must be a LinearLayout. unbind nulls every field that bind
 * set, so the holder keeps no view references afterwards.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class ProductListFragment$ProductViewHolder$$ViewBinder<T extends ProductListFragment.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.pricename, "field 'pricename'");
    target.pricename = finder.castView(view, R.id.pricename, "field 'pricename'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.price1, "field 'price1'");
    target.price1 = finder.castView(view, R.id.price1, "field 'price1'");
    view = finder.findRequiredView(source, R.id.cart_lay, "field 'cartLay'");
    target.cartLay = finder.castView(view, R.id.cart_lay, "field 'cartLay'");
    view = finder.findRequiredView(source, R.id.price1_lab, "field 'price1Lab'");
    target.price1Lab = finder.castView(view, R.id.price1_lab, "field 'price1Lab'");
  }

  @Override
  public void unbind(T target) {
    target.icon = null;
    target.name = null;
    target.pricename = null;
    target.price = null;
    target.price1 = null;
    target.cartLay = null;
    target.price1Lab = null;
  }
}
