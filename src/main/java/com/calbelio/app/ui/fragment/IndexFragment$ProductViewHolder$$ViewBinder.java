/*
 * Binds the seven views of a ProductViewHolder row: the icon, the name, the price caption, the
 * price, the market price with its caption, and the cart button layout. Unbind sets all seven to
 * null, so a released holder no longer holds the views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$ProductViewHolder$$ViewBinder<T extends IndexFragment.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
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
    // cart_lay is cast to the LinearLayout field cartLay, which ProductViewHolder.bind tags with
    // the product id for the add-to-cart click.
    view = finder.findRequiredView(source, R.id.cart_lay, "field 'cartLay'");
    target.cartLay = finder.castView(view, R.id.cart_lay, "field 'cartLay'");
    // price1_lab and price1 are hidden together by the holder when the market price reaches 10000.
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
