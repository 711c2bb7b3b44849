/*
 * Binds the activity's seven view fields to their layout views by id and attaches three click
 * handlers, and reset clears those fields again. inject must run after the layout is set, because
 * each lookup is required and fails if the id is not found in source.
 */
package com.garderio.voiceping;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.customview.AvatarView;

public class InteractiveTextActivity$$ViewInjector<T extends InteractiveTextActivity> implements ButterKnife.Injector<T> {
  /**
   * Each id is found with findRequiredView and then cast to the field's declared type; the quoted
   * text names the field or method for the error message. Each option button gets both a field and
   * a click handler from the same view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.btn_option_1, "field 'mBtnFirstOption' and method 'onOption1Clicked'");
    target.mBtnFirstOption = finder.castView(view, R.id.btn_option_1, "field 'mBtnFirstOption'");
    // The debouncing listener ignores further clicks that arrive in quick succession, so a fast
    // double tap calls onOption1Clicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOption1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_option_2, "field 'mBtnSecondOption' and method 'onOption2Clicked'");
    target.mBtnSecondOption = finder.castView(view, R.id.btn_option_2, "field 'mBtnSecondOption'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOption2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.inflater_recent_user_tv_sender_name, "field 'mTvSender'");
    target.mTvSender = finder.castView(view, R.id.inflater_recent_user_tv_sender_name, "field 'mTvSender'");
    view = finder.findRequiredView(source, R.id.channel_tv, "field 'mTvChannel'");
    target.mTvChannel = finder.castView(view, R.id.channel_tv, "field 'mTvChannel'");
    view = finder.findRequiredView(source, R.id.inflater_recent_user_avatar_view, "field 'mSenderAvatarView'");
    target.mSenderAvatarView = finder.castView(view, R.id.inflater_recent_user_avatar_view, "field 'mSenderAvatarView'");
    view = finder.findRequiredView(source, R.id.current_time_left, "field 'mTvCurrentTimeLeft'");
    target.mTvCurrentTimeLeft = finder.castView(view, R.id.current_time_left, "field 'mTvCurrentTimeLeft'");
    // The dismiss view has no field, only a click handler, which is why reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.tv_dismiss, "method 'onDismissClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDismissClicked();
      }
    });
  }

  /**
   * Nulls only the fields that inject set; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.mTvTitle = null;
    target.mBtnFirstOption = null;
    target.mBtnSecondOption = null;
    target.mTvSender = null;
    target.mTvChannel = null;
    target.mSenderAvatarView = null;
    target.mTvCurrentTimeLeft = null;
  }
}
