/*
 * Binds the label field of a LabelViewHolder to the required view with id label found in the
 * source; unbind clears that field again.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MyOfferServiceTypeActivity$LabelViewHolder$$ViewBinder<T extends MyOfferServiceTypeActivity.LabelViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.label, "field 'label'");
        target.label = finder.castView(view, R.id.label, "field 'label'");
    }

    @Override
    public void unbind(T target) {
        target.label = null;
    }
}
