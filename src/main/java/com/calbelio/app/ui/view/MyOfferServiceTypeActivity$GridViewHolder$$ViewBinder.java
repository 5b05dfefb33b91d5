/*
 * Binds the grid_layout field of a GridViewHolder: bind finds the required view with id
 * grid_layout in the source and casts it into the field, and unbind sets the field back to null.
 */
package com.calbelio.app.ui.view;

import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MyOfferServiceTypeActivity$GridViewHolder$$ViewBinder<T extends MyOfferServiceTypeActivity.GridViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.grid_layout, "field 'grid_layout'");
        target.grid_layout = finder.castView(view, R.id.grid_layout, "field 'grid_layout'");
    }

    @Override
    public void unbind(T target) {
        target.grid_layout = null;
    }
}
