/*
 * Binds and releases the view fields of a cart item row holder. bind looks up each of the ten
 * views by its resource id inside the source and casts it to the field's declared type. A layout
 * that lacks one of these ids, or holds a view of another type, therefore fails here, and the
 * quoted field name appears in the error. unbind sets the same ten fields back to null so the
 * holder no longer refers to the row's views.
 */
package com.calbelio.app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class CartActivity$CartItemViewHolder$$ViewBinder<T extends CartActivity.CartItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every field follows the same two steps: first find the required view, then cast it into the
    // target field. The description string only labels errors.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.spec, "field 'spec'");
    target.spec = finder.castView(view, R.id.spec, "field 'spec'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.remove, "field 'remove'");
    target.remove = finder.castView(view, R.id.remove, "field 'remove'");
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    view = finder.findRequiredView(source, R.id.reduce, "field 'reduce'");
    target.reduce = finder.castView(view, R.id.reduce, "field 'reduce'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.selected, "field 'selected'");
    target.selected = finder.castView(view, R.id.selected, "field 'selected'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.edit_quantity, "field 'editQuantity'");
    target.editQuantity = finder.castView(view, R.id.edit_quantity, "field 'editQuantity'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
    target.spec = null;
    target.price = null;
    target.remove = null;
    target.add = null;
    target.reduce = null;
    target.quantity = null;
    target.selected = null;
    target.icon = null;
    target.editQuantity = null;
  }
}
