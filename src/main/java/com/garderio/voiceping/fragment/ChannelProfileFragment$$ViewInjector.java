/*
 * Binds the views of ChannelProfileFragment's layout to its package-visible fields and wires click
 * handlers to three of them, using ButterKnife's Finder to look each view up in the source object.
 * inject must run once the layout is inflated and before the fragment reads any bound field. reset
 * nulls the same nine fields, so the fragment stops referencing the views. A required lookup fails
 * with the given description when its view is absent. The list is looked up as optional and gets
 * no description.
 */
package com.garderio.voiceping.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

public class ChannelProfileFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.ChannelProfileFragment> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each binding takes two steps: find the view by id, then castView it to the field's declared
    // type. The description string names the field in any error raised along the way.
    view = finder.findRequiredView(source, R.id.tvUsername, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tvUsername, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.participant, "field 'tvParticipant'");
    target.tvParticipant = finder.castView(view, R.id.participant, "field 'tvParticipant'");
    // This is the only optional lookup, matching the @Optional field in the fragment, so a layout
    // without a list does not fail here.
    view = finder.findOptionalView(source, R.id.list, null);
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.btnClear, "field 'btnClear'");
    target.btnClear = finder.castView(view, R.id.btnClear, "field 'btnClear'");
    view = finder.findRequiredView(source, R.id.fm_channel_profile_avatar_view, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.fm_channel_profile_avatar_view, "field 'mAvatarView'");
    // The description names both the field and the click method because this view is stored and
    // also gets a listener; the next two toggles follow the same pattern.
    view = finder.findRequiredView(source, R.id.fm_channel_profile_checked_tv_mute_group, "field 'mCtvMuteGroup' and method 'onMuteGroupClicked'");
    target.mCtvMuteGroup = finder.castView(view, R.id.fm_channel_profile_checked_tv_mute_group, "field 'mCtvMuteGroup'");
    // DebouncingOnClickListener forwards to doClick while filtering rapid repeated taps, so the
    // fragment handler runs once per deliberate tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMuteGroupClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fm_channel_profile_checked_tv_set_default_channel, "field 'mCtvSetAsDefaultChannel' and method 'onSetAsDefaultChannelClicked'");
    target.mCtvSetAsDefaultChannel = finder.castView(view, R.id.fm_channel_profile_checked_tv_set_default_channel, "field 'mCtvSetAsDefaultChannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSetAsDefaultChannelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fm_channel_profile_checked_tv_set_as_sos_channel, "field 'mCtvSetAsSOSChannel' and method 'onSetAsSosChannelClicked'");
    target.mCtvSetAsSOSChannel = finder.castView(view, R.id.fm_channel_profile_checked_tv_set_as_sos_channel, "field 'mCtvSetAsSOSChannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSetAsSosChannelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.option_container, "field 'mOptionContainer'");
    target.mOptionContainer = finder.castView(view, R.id.option_container, "field 'mOptionContainer'");
  }

  /**
   * Clears every field that inject assigns; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.tvUsername = null;
    target.tvParticipant = null;
    target.listView = null;
    target.btnClear = null;
    target.mAvatarView = null;
    target.mCtvMuteGroup = null;
    target.mCtvSetAsDefaultChannel = null;
    target.mCtvSetAsSOSChannel = null;
    target.mOptionContainer = null;
  }
}
