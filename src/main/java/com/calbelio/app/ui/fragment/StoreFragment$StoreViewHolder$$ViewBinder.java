/*
 * Attaches the thirteen views of StoreFragment.StoreViewHolder, the store header row inflated from
 * item_store, and releases them. The holder calls ButterKnife.bind in its constructor, which runs
 * bind here once per created holder. The holder's own bind method later fills these fields with
 * store and service data and installs the follow and recommend click listeners, so every field
 * must be non-null by then.
 */
package com.calbelio.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbelio.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StoreFragment$StoreViewHolder$$ViewBinder<T extends com.calbelio.app.ui.fragment.StoreFragment.StoreViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The icon is cast to CircleImageView, so the view with id service_detail_icon in the layout
    // must be that class or a subclass, or castView fails with the quoted field text.
    view = finder.findRequiredView(source, R.id.service_detail_icon, "field 'service_detail_icon'");
    target.service_detail_icon = finder.castView(view, R.id.service_detail_icon, "field 'service_detail_icon'");
    view = finder.findRequiredView(source, R.id.service_detail_ower, "field 'service_detail_ower'");
    target.service_detail_ower = finder.castView(view, R.id.service_detail_ower, "field 'service_detail_ower'");
    view = finder.findRequiredView(source, R.id.service_detail_type, "field 'service_detail_type'");
    target.service_detail_type = finder.castView(view, R.id.service_detail_type, "field 'service_detail_type'");
    view = finder.findRequiredView(source, R.id.service_detail_v, "field 'service_detail_v'");
    target.service_detail_v = finder.castView(view, R.id.service_detail_v, "field 'service_detail_v'");
    view = finder.findRequiredView(source, R.id.service_detail_notaudit, "field 'service_detail_notaudit'");
    target.service_detail_notaudit = finder.castView(view, R.id.service_detail_notaudit, "field 'service_detail_notaudit'");
    // The three score views and the three caption views are used as a set by the holder: the
    // captions get fixed texts and the scores get either numbers or dashes.
    view = finder.findRequiredView(source, R.id.comment_score1, "field 'comment_score1'");
    target.comment_score1 = finder.castView(view, R.id.comment_score1, "field 'comment_score1'");
    view = finder.findRequiredView(source, R.id.comment_score2, "field 'comment_score2'");
    target.comment_score2 = finder.castView(view, R.id.comment_score2, "field 'comment_score2'");
    view = finder.findRequiredView(source, R.id.comment_score3, "field 'comment_score3'");
    target.comment_score3 = finder.castView(view, R.id.comment_score3, "field 'comment_score3'");
    view = finder.findRequiredView(source, R.id.comment_lab1, "field 'comment_lab1'");
    target.comment_lab1 = finder.castView(view, R.id.comment_lab1, "field 'comment_lab1'");
    view = finder.findRequiredView(source, R.id.comment_lab2, "field 'comment_lab2'");
    target.comment_lab2 = finder.castView(view, R.id.comment_lab2, "field 'comment_lab2'");
    view = finder.findRequiredView(source, R.id.comment_lab3, "field 'comment_lab3'");
    target.comment_lab3 = finder.castView(view, R.id.comment_lab3, "field 'comment_lab3'");
    view = finder.findRequiredView(source, R.id.service_detail_follow, "field 'service_detail_follow'");
    target.service_detail_follow = finder.castView(view, R.id.service_detail_follow, "field 'service_detail_follow'");
    // The recommend button is bound as a LinearLayout, which the holder only uses as a click
    // target.
    view = finder.findRequiredView(source, R.id.service_detail_recommend_bt, "field 'service_detail_recommend_bt'");
    target.service_detail_recommend_bt = finder.castView(view, R.id.service_detail_recommend_bt, "field 'service_detail_recommend_bt'");
  }

  /**
   * Nulls all thirteen references; after this, the header's follow listener, which writes to
   * service_detail_follow, must not run until the holder is bound again.
   */
  @Override
  public void unbind(T target) {
    target.service_detail_icon = null;
    target.service_detail_ower = null;
    target.service_detail_type = null;
    target.service_detail_v = null;
    target.service_detail_notaudit = null;
    target.comment_score1 = null;
    target.comment_score2 = null;
    target.comment_score3 = null;
    target.comment_lab1 = null;
    target.comment_lab2 = null;
    target.comment_lab3 = null;
    target.service_detail_follow = null;
    target.service_detail_recommend_bt = null;
  }
}
