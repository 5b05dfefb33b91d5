/*
 * Binds the views of a system-message row to a SysViewHolder. bind looks up each view in the
 * source by resource id and assigns it to the holder's matching field, cast to that field's type.
 * unbind clears those fields again.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MessageListFragment$SysViewHolder$$ViewBinder<T extends MessageListFragment.SysViewHolder>
    implements ButterKnife.ViewBinder<T> { 

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails with the quoted field description when the layout has no view
        // with this id, so a row layout missing any of these views cannot bind silently.
        view = finder.findRequiredView(source, R.id.portrait, "field 'portrait'");
        target.portrait = finder.castView(view, R.id.portrait, "field 'portrait'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = finder.castView(view, R.id.content, "field 'content'");
        view = finder.findRequiredView(source, R.id.create_time, "field 'createTime'");
        target.createTime = finder.castView(view, R.id.create_time, "field 'createTime'");
        view = finder.findRequiredView(source, R.id.detail, "field 'detail'");
        // detail is declared as a plain View, so it is assigned without a cast.
        target.detail = view;
    }

    @Override
    public void unbind(T target) {
        // Setting the fields to null makes the holder drop its references to the row's views.
        target.portrait = null;
        target.title = null;
        target.content = null;
        target.createTime = null;
        target.detail = null;
    }

}
