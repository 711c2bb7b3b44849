/*
 * Binds the views of the recent-user screen's layout to the fragment's fields, and clears them
 * again. inject looks up each id in the given source through ButterKnife's Finder.
 * findRequiredView fails when an id is absent, using the quoted field description in its error.
 * castView then converts the view to the field's type. reset nulls the same eleven fields, so the
 * fragment keeps no view references once its view is gone.
 */
package com.garderio.voiceping.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.jalriria.adv.AnimatedDotsView;
import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;

public class RecentUserFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.RecentUserFragment> implements ButterKnife.Injector<T> {
  /**
   * The source is whatever object the views are searched in; RecentUserFragment passes its
   * inflated root view through ButterKnife.inject(this, mRootView).
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each view is assigned to its field before the
    // next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.first_row_root_view, "field 'mFirstRowRootView'");
    target.mFirstRowRootView = (LinearLayout) finder.castView(view, R.id.first_row_root_view, "field 'mFirstRowRootView'");
    view = finder.findRequiredView(source, R.id.fm_recent_user_rv_content, "field 'mRvContent'");
    target.mRvContent = (RecyclerView) finder.castView(view, R.id.fm_recent_user_rv_content, "field 'mRvContent'");
    view = finder.findRequiredView(source, R.id.fm_recent_user_tv_no_recent, "field 'mTvNoRecent'");
    target.mTvNoRecent = (TextView) finder.castView(view, R.id.fm_recent_user_tv_no_recent, "field 'mTvNoRecent'");
    view = finder.findRequiredView(source, R.id.inflater_first_recent_user_avatar_view, "field 'mAvatarView'");
    target.mAvatarView = (AvatarView) finder.castView(view, R.id.inflater_first_recent_user_avatar_view, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.inflater_first_recent_user_tv_sender_name, "field 'mTvSenderName'");
    target.mTvSenderName = (TextView) finder.castView(view, R.id.inflater_first_recent_user_tv_sender_name, "field 'mTvSenderName'");
    view = finder.findRequiredView(source, R.id.inflater_first_recent_user_tv_group_name, "field 'mTvGroupName'");
    target.mTvGroupName = (TextView) finder.castView(view, R.id.inflater_first_recent_user_tv_group_name, "field 'mTvGroupName'");
    view = finder.findRequiredView(source, R.id.inflater_first_recent_user_tv_time, "field 'mTvTime'");
    target.mTvTime = (TextView) finder.castView(view, R.id.inflater_first_recent_user_tv_time, "field 'mTvTime'");
    // The field is declared as a plain View, so this binding needs no castView step and takes the
    // found view as is.
    view = finder.findRequiredView(source, R.id.inflater_first_recent_user_root_view, "field 'mRootViewFirstRow'");
    target.mRootViewFirstRow = view;
    view = finder.findRequiredView(source, R.id.ll_recent_is_talking, "field 'mLlRecentIsTalking'");
    target.mLlRecentIsTalking = (LinearLayout) finder.castView(view, R.id.ll_recent_is_talking, "field 'mLlRecentIsTalking'");
    view = finder.findRequiredView(source, R.id.user_recent_ptt_target, "field 'mRPttTarget'");
    target.mRPttTarget = (ImageView) finder.castView(view, R.id.user_recent_ptt_target, "field 'mRPttTarget'");
    view = finder.findRequiredView(source, R.id.adv_recent_user, "field 'mUserTalkingAdv'");
    target.mUserTalkingAdv = (AnimatedDotsView) finder.castView(view, R.id.adv_recent_user, "field 'mUserTalkingAdv'");
  }

  /**
   * Every field bound in inject is nulled here, so a field added to inject must also be added
   * here.
   */
  @Override public void reset(T target) {
    target.mFirstRowRootView = null;
    target.mRvContent = null;
    target.mTvNoRecent = null;
    target.mAvatarView = null;
    target.mTvSenderName = null;
    target.mTvGroupName = null;
    target.mTvTime = null;
    target.mRootViewFirstRow = null;
    target.mLlRecentIsTalking = null;
    target.mRPttTarget = null;
    target.mUserTalkingAdv = null;
  }
}
