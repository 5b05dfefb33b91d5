/*
 * Wires the search result row holder to its item views. bind looks up the icon, name and price ids
 * in source, casts each view and assigns the matching field, and unbind sets the same three fields
 * back to null.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class BusinessSearchFragment$ViewHolder$$ViewBinder<T extends BusinessSearchFragment.ViewHolder> implements ButterKnife.ViewBinder<T> { @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // A required lookup fails with the field name in its message when the id is missing.
      view = (View) finder.findRequiredView(source, R.id.icon, "field 'icon'");
      target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
      view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
      target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
      view = (View) finder.findRequiredView(source, R.id.price, "field 'price'");
      target.price = (TextView) finder.castView(view, R.id.price, "field 'price'");
    }
    @Override
    public void unbind(T target) {
      target.icon = null;
      target.name = null;
      target.price = null;
    }
  }
