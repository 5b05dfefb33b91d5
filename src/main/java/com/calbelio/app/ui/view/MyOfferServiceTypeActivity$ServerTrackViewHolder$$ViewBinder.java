/*
 * Binds the three fields of a ServerTrackViewHolder (name, select and lay) to their views by id.
 * Each view is looked up as required and then cast to the field's type, and the quoted field text
 * goes into ButterKnife's error message if a view is absent.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MyOfferServiceTypeActivity$ServerTrackViewHolder$$ViewBinder<T extends MyOfferServiceTypeActivity.ServerTrackViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.offerservice_item_title, "field 'name'");
        target.name = finder.castView(view, R.id.offerservice_item_title, "field 'name'");
        view = finder.findRequiredView(source, R.id.offerservice_item_select, "field 'select'");
        target.select = finder.castView(view, R.id.offerservice_item_select, "field 'select'");
        view = finder.findRequiredView(source, R.id.offerservice_item_lay, "field 'lay'");
        target.lay = finder.castView(view, R.id.offerservice_item_lay, "field 'lay'");
    }

    /**
     * Drops the holder's references to the three views, so bind has to run again before the fields
     * are used.
     */
    @Override
    public void unbind(T target) {
        target.name = null;
        target.select = null;
        target.lay = null;
    }
}
