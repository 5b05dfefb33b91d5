/*
 * Binds the avatar image and text of a chat message row into a ViewHolder. bind requires both ids
 * to exist in the row layout, and unbind sets both fields back to null so the holder no longer
 * references them.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MessageListFragment$ViewHolder$$ViewBinder<T extends MessageListFragment.ViewHolder>
    implements ButterKnife.ViewBinder<T> { 

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.portrait, "field 'portrait'");
        target.portrait = finder.castView(view, R.id.portrait, "field 'portrait'");
        view = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.content = finder.castView(view, R.id.content, "field 'content'");
    }

    @Override
    public void unbind(T target) {
        target.portrait = null;
        target.content = null;
    }

}
