/*
 * Fills the five view fields of a ServerTrackViewHolder from its inflated comment row and clears
 * them again. bind looks up each id in the given source view, casts it to the field's type and
 * assigns it. unbind sets every field back to null.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class Service_RecomendList_Activity$ServerTrackViewHolder$$ViewBinder<T extends Service_RecomendList_Activity.ServerTrackViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the item view passed to ButterKnife.bind(this, itemView) in the holder's
     * constructor. findRequiredView fails with the quoted field description when the row layout
     * lacks that id.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.service_recommendlist_item_scorelay, "field 'scorelay'");
        target.scorelay = finder.castView(view, R.id.service_recommendlist_item_scorelay, "field 'scorelay'");
        view = finder.findRequiredView(source, R.id.service_recommendlist_item_scorelay2, "field 'scorelay2'");
        target.scorelay2 = finder.castView(view, R.id.service_recommendlist_item_scorelay2, "field 'scorelay2'");
        view = finder.findRequiredView(source, R.id.service_recommendlist_item_scorelay3, "field 'scorelay3'");
        target.scorelay3 = finder.castView(view, R.id.service_recommendlist_item_scorelay3, "field 'scorelay3'");
        view = finder.findRequiredView(source, R.id.service_recommendlist_item_title, "field 'title'");
        target.title = finder.castView(view, R.id.service_recommendlist_item_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.service_recommendlist_item_createdate, "field 'createdate'");
        target.createdate = finder.castView(view, R.id.service_recommendlist_item_createdate, "field 'createdate'");
    }

    /**
     * Nulling the fields drops the holder's references to the row's views, so they are not kept
     * alive through it.
     */
    @Override public void unbind(T target) {
        target.scorelay = null;
        target.scorelay2 = null;
        target.scorelay3 = null;
        target.title = null;
        target.createdate = null;
    }
}
