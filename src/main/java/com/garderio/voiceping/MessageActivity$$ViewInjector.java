/*
 * Binds MessageActivity's view fields to views in its layout and later clears them again.
 * ButterKnife.inject(this) in MessageActivity is routed here, so it works only after
 * setContentView has inflated the layout. inject looks up each resource id in source through the
 * finder and casts the view to the field's declared type. reset nulls the same thirteen fields.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;

public class MessageActivity$$ViewInjector<T extends com.garderio.voiceping.MessageActivity> implements ButterKnife.Injector<T> {

  /**
   * For each of the thirteen fields, findRequiredView fails with the quoted field description when
   * the id is absent from source. castView fails with the same description when the view is not of
   * the field's type. A layout change that drops or retypes one of these ids therefore breaks at
   * inject time rather than at first use.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.act_private_message_root_view, "field 'mRLRootView'");
    target.mRLRootView = finder.castView(view, R.id.act_private_message_root_view, "field 'mRLRootView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitleTv'");
    target.mToolbarTitleTv = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitleTv'");
    view = finder.findRequiredView(source, R.id.listHistory, "field 'mHistoryLayoutFl'");
    target.mHistoryLayoutFl = finder.castView(view, R.id.listHistory, "field 'mHistoryLayoutFl'");
    view = finder.findRequiredView(source, R.id.content, "field 'mVoiceLayoutFl'");
    target.mVoiceLayoutFl = finder.castView(view, R.id.content, "field 'mVoiceLayoutFl'");
    view = finder.findRequiredView(source, R.id.sos_button_cav, "field 'mSosButton'");
    target.mSosButton = finder.castView(view, R.id.sos_button_cav, "field 'mSosButton'");
    view = finder.findRequiredView(source, R.id.page_button_cav, "field 'mPageButton'");
    target.mPageButton = finder.castView(view, R.id.page_button_cav, "field 'mPageButton'");
    view = finder.findRequiredView(source, R.id.ll_currently_talking, "field 'mLlCurrentlyTalking'");
    target.mLlCurrentlyTalking = finder.castView(view, R.id.ll_currently_talking, "field 'mLlCurrentlyTalking'");
    view = finder.findRequiredView(source, R.id.tv_user_talking_inside, "field 'mUserNameTalking'");
    target.mUserNameTalking = finder.castView(view, R.id.tv_user_talking_inside, "field 'mUserNameTalking'");
    view = finder.findRequiredView(source, R.id.adv_1, "field 'mUserTalkingAdv'");
    target.mUserTalkingAdv = finder.castView(view, R.id.adv_1, "field 'mUserTalkingAdv'");
    view = finder.findRequiredView(source, R.id.tv_user_talking_display_name, "field 'mUserNameDisplayName'");
    target.mUserNameDisplayName = finder.castView(view, R.id.tv_user_talking_display_name, "field 'mUserNameDisplayName'");
    view = finder.findRequiredView(source, R.id.rl_received_container, "field 'mRlReceivedContainer'");
    target.mRlReceivedContainer = finder.castView(view, R.id.rl_received_container, "field 'mRlReceivedContainer'");
    view = finder.findRequiredView(source, R.id.rl_sent_container, "field 'mRlSentContainer'");
    target.mRlSentContainer = finder.castView(view, R.id.rl_sent_container, "field 'mRlSentContainer'");
  }

  /**
   * Clears exactly the fields inject set. After this call the activity's view fields are null, so
   * code that touches them must not run until inject is called again.
   */
  @Override public void reset(T target) {
    target.mRLRootView = null;
    target.mToolbar = null;
    target.mToolbarTitleTv = null;
    target.mHistoryLayoutFl = null;
    target.mVoiceLayoutFl = null;
    target.mSosButton = null;
    target.mPageButton = null;
    target.mLlCurrentlyTalking = null;
    target.mUserNameTalking = null;
    target.mUserTalkingAdv = null;
    target.mUserNameDisplayName = null;
    target.mRlReceivedContainer = null;
    target.mRlSentContainer = null;
  }
}
