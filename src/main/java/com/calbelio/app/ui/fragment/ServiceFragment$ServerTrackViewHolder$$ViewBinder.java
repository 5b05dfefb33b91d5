/*
 * ButterKnife binder for ServerTrackViewHolder, reached through the ButterKnife.bind call in that
 * holder's constructor. bind looks up seven required views of the track row and casts each one to
 * its field's type. The quoted strings name the field in the error raised when a view is absent or
 * of the wrong type, so the first bad id stops binding. unbind nulls the same seven fields so the
 * holder keeps no views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ServiceFragment$ServerTrackViewHolder$$ViewBinder<T extends ServiceFragment.ServerTrackViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		// The field is a CircleImageView, so the view with this id must be one, or castView fails
		// with the quoted field name.
		view = finder.findRequiredView(source, R.id.server_list_item_img,
				"field 'server_list_item_img'");
		target.server_list_item_img = finder.castView(view,
				R.id.server_list_item_img, "field 'server_list_item_img'");
		view = finder.findRequiredView(source, R.id.server_list_item_title,
				"field 'name'");
		target.name = finder.castView(view, R.id.server_list_item_title,
				"field 'name'");
		view = finder.findRequiredView(source, R.id.server_list_item_address,
				"field 'address'");
		target.address = finder.castView(view, R.id.server_list_item_address,
				"field 'address'");
		view = finder.findRequiredView(source, R.id.server_list_item_hits,
				"field 'hits'");
		target.hits = finder.castView(view, R.id.server_list_item_hits,
				"field 'hits'");
		view = finder.findRequiredView(source, R.id.server_list_item_isaudit,
				"field 'isaudit'");
		target.isaudit = finder.castView(view, R.id.server_list_item_isaudit,
				"field 'isaudit'");
		view = finder.findRequiredView(source, R.id.server_list_item_distance,
				"field 'distance'");
		target.distance = finder.castView(view,
				R.id.server_list_item_distance, "field 'distance'");
		view = finder.findRequiredView(source, R.id.server_list_call,
				"field 'server_list_call'");
		target.server_list_call = finder.castView(view, R.id.server_list_call,
				"field 'server_list_call'");
	}

	@Override
	public void unbind(T target) {
		// These fields mirror the ones set in bind; a field added there needs clearing here too.
		target.server_list_item_img = null;
		target.name = null;
		target.address = null;
		target.hits = null;
		target.isaudit = null;
		target.distance = null;
		target.server_list_call = null;
	}
}
