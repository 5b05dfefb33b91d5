/*
 * Wires the three views of a label row into a LabelViewHolder. bind looks each id up in the source
 * as a required view and casts the two text views. unbind sets the same three fields back to null
 * so the holder stops referencing the row's views.
 */
package com.calbelio.app.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class LabelViewHolder$$ViewBinder<T extends LabelViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.label, "field 'label'");
		target.label = (TextView) finder.castView(view, R.id.label, "field 'label'");
		view = (View) finder.findRequiredView(source, R.id.label_div, "field 'label_div'");
		// label_div is only used as a plain View, so it is assigned without a castView call.
		target.label_div = view;
		view = (View) finder.findRequiredView(source, R.id.more, "field 'more'");
		target.more = (TextView) finder.castView(view, R.id.more, "field 'more'");
	}

	@Override
	public void unbind(T target) {
		target.label = null;
		target.label_div = null;
		target.more = null;
	}
}
