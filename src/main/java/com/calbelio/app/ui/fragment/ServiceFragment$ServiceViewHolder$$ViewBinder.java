/*
 * ButterKnife binder for ServiceViewHolder: bind finds the required grid_layout view and fails
 * with a message naming field 'gridLayout' if it is absent or not a support GridLayout. unbind
 * clears the field.
 */
package com.calbelio.app.ui.fragment;

import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class ServiceFragment$ServiceViewHolder$$ViewBinder<T extends ServiceFragment.ServiceViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.grid_layout,
				"field 'gridLayout'");
		target.gridLayout = finder.castView(view, R.id.grid_layout,
				"field 'gridLayout'");
	}

	@Override
	public void unbind(T target) {
		target.gridLayout = null;
	}
}
