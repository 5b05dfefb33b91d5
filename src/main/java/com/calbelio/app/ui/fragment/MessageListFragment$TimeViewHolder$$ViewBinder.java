/*
 * Binds the one time label of a time-separator row into TimeViewHolder.time, failing if the layout
 * lacks it, and clears the field on unbind.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MessageListFragment$TimeViewHolder$$ViewBinder<T extends MessageListFragment.TimeViewHolder>
    implements ButterKnife.ViewBinder<T> { 

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = finder.castView(view, R.id.time, "field 'time'");
    }

    @Override
    public void unbind(T target) {
        target.time = null;
    }

}
