/*
 * Connects each view field of the relation list row holder to its view in the row layout, and
 * releases those views again. bind looks up each ID with findRequiredView, which fails when the
 * row layout has no such ID, then casts the view to the field's type; unbind sets every field back
 * to null so the holder stops referencing the views.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

public class MemberRelationListFragment$ItemViewHolder$$ViewBinder<T extends MemberRelationListFragment.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = (ImageView) finder.castView(view, R.id.head, "field 'head'");
    view = (View) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.score = (TextView) finder.castView(view, R.id.score, "field 'score'");
    view = (View) finder.findRequiredView(source, R.id.rank, "field 'rank'");
    target.rank = (TextView) finder.castView(view, R.id.rank, "field 'rank'");
    view = (View) finder.findRequiredView(source, R.id.relation, "field 'relation'");
    target.relation = (TextView) finder.castView(view, R.id.relation, "field 'relation'");
  }

  @Override
  public void unbind(T target) {
    // This must null the same fields that bind fills, so a new @Bind field in ItemViewHolder needs
    // a line here as well.
    target.name = null;
    target.head = null;
    target.score = null;
    target.rank = null;
    target.relation = null;
  }
}
