/*
 * ButterKnife binder for LabelViewHolder: bind finds server_list_track_label in the item view and
 * stores it as label. A missing or wrong-typed view fails with a message naming field 'label', and
 * unbind clears the field.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class ServiceFragment$LabelViewHolder$$ViewBinder<T extends ServiceFragment.LabelViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.server_list_track_label,
				"field 'label'");
		target.label = finder.castView(view, R.id.server_list_track_label,
				"field 'label'");
	}

	@Override
	public void unbind(T target) {
		target.label = null;
	}
}
