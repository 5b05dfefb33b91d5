/*
 * Stores the store_name text view and the product_listview container of a ProductListViewHolder,
 * and unbind nulls both; the holder's bind fills that container with one inflated row per product.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class IndexFragment$ProductListViewHolder$$ViewBinder<T extends IndexFragment.ProductListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_name, "field 'storeName'");
    target.storeName = finder.castView(view, R.id.store_name, "field 'storeName'");
    // Each lookup throws when the view is missing, so the row layout must define both ids.
    view = finder.findRequiredView(source, R.id.product_listview, "field 'productListview'");
    target.productListview = finder.castView(view, R.id.product_listview, "field 'productListview'");
  }

  @Override
  public void unbind(T target) {
    target.storeName = null;
    target.productListview = null;
  }
}
