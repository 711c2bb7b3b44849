/*
 * Binds FavoriteActivity's views and handlers from a source. For each id it looks up the view and
 * casts it into the matching field. For interactive views it also attaches a listener that calls
 * the named activity method. inject must finish before the activity uses those fields or expects
 * the callbacks. A missing id or wrong view type fails with the quoted description. reset later
 * clears the fields but leaves the listeners in place.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FavoriteActivity$$ViewInjector<T extends com.garderio.voiceping.FavoriteActivity> implements ButterKnife.Injector<T> {
  /**
   * target is final so the listeners can capture it; every callback goes to the activity instance
   * passed to this call.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The description names both the field and the method, so a missing id reports both bindings.
    view = finder.findRequiredView(source, R.id.iv_edit_profile, "field 'mIvEditProfile' and method 'onToolbarClicked'");
    target.mIvEditProfile = finder.castView(view, R.id.iv_edit_profile, "field 'mIvEditProfile'");
    // Clicks pass through a debouncing listener, which drops rapid repeat clicks before
    // onToolbarClicked is called.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onToolbarClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_display_name_edit, "field 'mTvDisplayName'");
    target.mTvDisplayName = finder.castView(view, R.id.tv_display_name_edit, "field 'mTvDisplayName'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.connection_detail_ll, "field 'mConnectionDetailLl'");
    target.mConnectionDetailLl = finder.castView(view, R.id.connection_detail_ll, "field 'mConnectionDetailLl'");
    view = finder.findRequiredView(source, R.id.tv_debug, "field 'mTvDebug'");
    target.mTvDebug = finder.castView(view, R.id.tv_debug, "field 'mTvDebug'");
    view = finder.findRequiredView(source, R.id.tv_poll_time_debug, "field 'mTvPollTimeDebug'");
    target.mTvPollTimeDebug = finder.castView(view, R.id.tv_poll_time_debug, "field 'mTvPollTimeDebug'");
    view = finder.findRequiredView(source, R.id.parent, "field 'mParent'");
    target.mParent = finder.castView(view, R.id.parent, "field 'mParent'");
    // The speaker icon is both stored in a field and wired to onSpeakerModeClicked.
    view = finder.findRequiredView(source, R.id.act_fav_iv_speaker_mode, "field 'mIvSpeakerMode' and method 'onSpeakerModeClicked'");
    target.mIvSpeakerMode = finder.castView(view, R.id.act_fav_iv_speaker_mode, "field 'mIvSpeakerMode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSpeakerModeClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.act_fav_tv_disconnected, "field 'mTvDisconnectedBar'");
    target.mTvDisconnectedBar = finder.castView(view, R.id.act_fav_tv_disconnected, "field 'mTvDisconnectedBar'");
    view = finder.findRequiredView(source, R.id.app_is_not_optimized_tv, "field 'mTvAppIsNotOptimized'");
    target.mTvAppIsNotOptimized = finder.castView(view, R.id.app_is_not_optimized_tv, "field 'mTvAppIsNotOptimized'");
    // The permission warning text also acts as a button; a tap calls
    // onRequiredPermissionWarningClicked.
    view = finder.findRequiredView(source, R.id.required_permission_not_granted, "field 'mTvRequiredPermissionNotGranted' and method 'onRequiredPermissionWarningClicked'");
    target.mTvRequiredPermissionNotGranted = finder.castView(view, R.id.required_permission_not_granted, "field 'mTvRequiredPermissionNotGranted'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRequiredPermissionWarningClicked();
        }
      });
    // Like the permission banner, the time warning is kept as a field, and a tap runs
    // onTimeTooFarClicked.
    view = finder.findRequiredView(source, R.id.act_fav_tv_time_too_far, "field 'mTVTimeTooFar' and method 'onTimeTooFarClicked'");
    target.mTVTimeTooFar = finder.castView(view, R.id.act_fav_tv_time_too_far, "field 'mTVTimeTooFar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTimeTooFarClicked();
        }
      });
    // A tap on this banner calls locationNotEnabled.
    view = finder.findRequiredView(source, R.id.location_not_enabled, "field 'mTvLocationNotEnabled' and method 'locationNotEnabled'");
    target.mTvLocationNotEnabled = finder.castView(view, R.id.location_not_enabled, "field 'mTvLocationNotEnabled'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.locationNotEnabled();
        }
      });
    // This grid banner, the next three, and the multiple-ping text are bound as fields only; no
    // click handling is attached to them here.
    view = finder.findRequiredView(source, R.id.grid_is_not_installed_tv, "field 'mTvGridIsNotInstalledTv'");
    target.mTvGridIsNotInstalledTv = finder.castView(view, R.id.grid_is_not_installed_tv, "field 'mTvGridIsNotInstalledTv'");
    view = finder.findRequiredView(source, R.id.grid_is_not_given_permission_tv, "field 'mTvGridIsNotGivenPermissionTv'");
    target.mTvGridIsNotGivenPermissionTv = finder.castView(view, R.id.grid_is_not_given_permission_tv, "field 'mTvGridIsNotGivenPermissionTv'");
    view = finder.findRequiredView(source, R.id.grid_is_not_optimized_tv, "field 'mTvGridIsNotOptimizedTv'");
    target.mTvGridIsNotOptimizedTv = finder.castView(view, R.id.grid_is_not_optimized_tv, "field 'mTvGridIsNotOptimizedTv'");
    view = finder.findRequiredView(source, R.id.grid_requires_update_tv, "field 'mTvGridRequiresUpdateTv'");
    target.mTvGridRequiresUpdateTv = finder.castView(view, R.id.grid_requires_update_tv, "field 'mTvGridRequiresUpdateTv'");
    view = finder.findRequiredView(source, R.id.multiple_ping_tv, "field 'mTvMultiplePingTv'");
    target.mTvMultiplePingTv = finder.castView(view, R.id.multiple_ping_tv, "field 'mTvMultiplePingTv'");
    // The search_view id lands in mEtFilter; castView casts to whatever type that field declares.
    view = finder.findRequiredView(source, R.id.search_view, "field 'mEtFilter'");
    target.mEtFilter = finder.castView(view, R.id.search_view, "field 'mEtFilter'");
    // The container is stored and also clickable, calling onBluetoothScoIconClicked.
    view = finder.findRequiredView(source, R.id.btScoStateContainer, "field 'btScoStateContainer' and method 'onBluetoothScoIconClicked'");
    target.btScoStateContainer = finder.castView(view, R.id.btScoStateContainer, "field 'btScoStateContainer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBluetoothScoIconClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.search_bar_container, "field 'searchBarContainer'");
    target.searchBarContainer = finder.castView(view, R.id.search_bar_container, "field 'searchBarContainer'");
    view = finder.findRequiredView(source, R.id.cb_input_mode, "field 'cbInputMode' and method 'onCheckBoxSelectionChanged'");
    // The listener below casts the view to CompoundButton, so this id must be one. Check changes
    // are not debounced and pass the button and its new checked state to
    // onCheckBoxSelectionChanged.
    target.cbInputMode = finder.castView(view, R.id.cb_input_mode, "field 'cbInputMode'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.onCheckBoxSelectionChanged(p0, p1);
        }
      });
    // A method-only binding: no field receives speaker_container, so reset has nothing to clear
    // for it and the listener stays on the view.
    view = finder.findRequiredView(source, R.id.speaker_container, "method 'onSpeakerBgClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSpeakerBgClicked();
        }
      });
  }

  /**
   * Nulls every field inject set, dropping the activity's view references. Listeners stay attached
   * to the views and still hold target.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mIvEditProfile = null;
    target.mTvDisplayName = null;
    target.mPager = null;
    target.mIndicator = null;
    target.mConnectionDetailLl = null;
    target.mTvDebug = null;
    target.mTvPollTimeDebug = null;
    target.mParent = null;
    target.mIvSpeakerMode = null;
    target.mTvDisconnectedBar = null;
    target.mTvAppIsNotOptimized = null;
    target.mTvRequiredPermissionNotGranted = null;
    target.mTVTimeTooFar = null;
    target.mTvLocationNotEnabled = null;
    target.mTvGridIsNotInstalledTv = null;
    target.mTvGridIsNotGivenPermissionTv = null;
    target.mTvGridIsNotOptimizedTv = null;
    target.mTvGridRequiresUpdateTv = null;
    target.mTvMultiplePingTv = null;
    target.mEtFilter = null;
    target.btScoStateContainer = null;
    target.searchBarContainer = null;
    target.cbInputMode = null;
  }
}
