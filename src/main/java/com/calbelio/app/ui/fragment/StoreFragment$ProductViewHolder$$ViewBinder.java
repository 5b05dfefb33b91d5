/*
 * Wires the six views of StoreFragment.ProductViewHolder (the image, the name, the price caption
 * and the two prices) from an inflated product item, and can release them. The holder's
 * constructor triggers bind through ButterKnife before it registers itself as click listener. Its
 * bind method writes to all six fields, so a missing id fails when the holder is created rather
 * than when a row is shown.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class StoreFragment$ProductViewHolder$$ViewBinder<T extends com.calbelio.app.ui.fragment.StoreFragment.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
    // The layout id price1_lab maps to the camel-cased field price1Lab, and the quoted text only
    // appears in the failure message.
    view = finder.findRequiredView(source, R.id.price1_lab, "field 'price1Lab'");
    target.price1Lab = finder.castView(view, R.id.price1_lab, "field 'price1Lab'");
  }

  /**
   * Nulls each field bound above; the holder must be bound again before its bind method can
   * display a product.
   */
  @Override
  public void unbind(T target) {
    target.icon = null;
    target.name = null;
    target.pricename = null;
    target.price = null;
    target.price1 = null;
    target.price1Lab = null;
  }
}
