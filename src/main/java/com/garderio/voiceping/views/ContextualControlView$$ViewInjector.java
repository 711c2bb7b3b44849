/*
 * Binds the five child views that a ContextualControlView needs to its fields, and clears those
 * fields again. inject looks up each id in source through the finder, casts the result to the
 * field's type and stores it on the target; reset sets the same five fields back to null.
 */
package com.garderio.voiceping.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.widget.VPProgressWheel;

public class ContextualControlView$$ViewInjector<T extends com.garderio.voiceping.views.ContextualControlView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field description names the
    // field in that failure; castView does the same when the view has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.swipe_mic, "field 'mSwipeMic'");
    target.mSwipeMic = (ImageView) finder.castView(view, R.id.swipe_mic, "field 'mSwipeMic'");
    view = (View) finder.findRequiredView(source, R.id.view_contextual_control_avatar, "field 'mAvatarView'");
    target.mAvatarView = (AvatarView) finder.castView(view, R.id.view_contextual_control_avatar, "field 'mAvatarView'");
    view = (View) finder.findRequiredView(source, R.id.swipe_play, "field 'mSwipePlay'");
    target.mSwipePlay = (ImageView) finder.castView(view, R.id.swipe_play, "field 'mSwipePlay'");
    view = (View) finder.findRequiredView(source, R.id.blueOverlay, "field 'overlay'");
    target.overlay = (VPProgressWheel) finder.castView(view, R.id.blueOverlay, "field 'overlay'");
    view = (View) finder.findRequiredView(source, R.id.img_waiting, "field 'mWaitingOverlay'");
    target.mWaitingOverlay = (ImageView) finder.castView(view, R.id.img_waiting, "field 'mWaitingOverlay'");
  }

  /**
   * Nulls exactly the fields that inject set, so the target no longer holds the inflated views.
   */
  @Override public void reset(T target) {
    target.mSwipeMic = null;
    target.mAvatarView = null;
    target.mSwipePlay = null;
    target.overlay = null;
    target.mWaitingOverlay = null;
  }
}
