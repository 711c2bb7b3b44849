/*
 * Looks up the five required views of a recent-user row and stores them in the holder's fields,
 * casting the avatar and the three text views to their field types. The root view is assigned
 * without a cast. reset nulls every field that inject set, so a holder should not be used between
 * reset and the next inject.
 */
package com.garderio.voiceping.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;

public class RecentUserAdapter$RecentUserViewHolder$$ViewInjector<T extends RecentUserAdapter.RecentUserViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails for a missing id, so a layout lacking any of these five ids
   * fails here rather than later in render.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inflater_recent_user_avatar_view, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.inflater_recent_user_avatar_view, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.inflater_recent_user_tv_sender_name, "field 'mTvSenderName'");
    target.mTvSenderName = finder.castView(view, R.id.inflater_recent_user_tv_sender_name, "field 'mTvSenderName'");
    view = finder.findRequiredView(source, R.id.inflater_recent_user_tv_group_name, "field 'mTvGroupName'");
    target.mTvGroupName = finder.castView(view, R.id.inflater_recent_user_tv_group_name, "field 'mTvGroupName'");
    view = finder.findRequiredView(source, R.id.inflater_recent_user_tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.inflater_recent_user_tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.inflater_recent_user_root_view, "field 'mRootView'");
    target.mRootView = view;
  }

  /**
   * Clears exactly the five fields assigned in inject and no others.
   */
  @Override public void reset(T target) {
    target.mAvatarView = null;
    target.mTvSenderName = null;
    target.mTvGroupName = null;
    target.mTvTime = null;
    target.mRootView = null;
  }
}
