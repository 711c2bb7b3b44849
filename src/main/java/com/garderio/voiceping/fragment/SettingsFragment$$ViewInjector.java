/*
 * Binds SettingsFragment's widget fields to views found by id in a layout and attaches click
 * handlers to some of them, then can clear those field references again. inject walks one fixed
 * list: for each id it fetches the view from source, casts it into the matching field on target
 * and, for clickable entries, attaches a DebouncingOnClickListener that calls the fragment's
 * handler. reset nulls the same fields. inject must run before any fragment code reads those
 * fields, which is why SettingsFragment.onCreateView calls ButterKnife.inject right after
 * inflating the layout.
 */
package com.garderio.voiceping.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

/**
 * T is bounded by SettingsFragment, so the same injector also fills subclasses. The fields are
 * assigned directly through target, so they must stay non-private and visible from this package.
 */
public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  /**
   * When called from SettingsFragment.onCreateView, source is the inflated root view. Every entry
   * is required: if an id is missing from source, findRequiredView throws, and the fields after it
   * are never set. target is final because the anonymous click listeners capture it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup. Each listener is attached to the view just found, before
    // the next lookup overwrites view.
    View view;
    // The third argument only describes the binding, for the error message raised when the lookup
    // or the cast fails.
    view = finder.findRequiredView(source, R.id.listContainer, "field 'listContainer'");
    // castView converts the found View to the field's declared type, here a LinearLayout. A view
    // of another class under this id fails the cast with an error naming the field.
    target.listContainer = finder.castView(view, R.id.listContainer, "field 'listContainer'");
    view = finder.findRequiredView(source, R.id.ctvAppInfo, "field 'mCtvAppInfo'");
    target.mCtvAppInfo = finder.castView(view, R.id.ctvAppInfo, "field 'mCtvAppInfo'");
    // When the description names both a field and a method, the field is bound first and a click
    // handler is then installed on the same view.
    view = finder.findRequiredView(source, R.id.tvAccount, "field 'account' and method 'clickAccount'");
    target.account = finder.castView(view, R.id.tvAccount, "field 'account'");
    // DebouncingOnClickListener drops a click that comes right after one it has just handled, so a
    // quick double tap runs clickAccount once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Handlers declared with a View parameter receive the clicked view. The rest are called
          // with no argument.
          target.clickAccount(p0);
        }
      });
    // The picture-options row is bound as a field only. Its visibility is decided in
    // SettingsFragment.initData.
    view = finder.findRequiredView(source, R.id.tvPictOptions, "field 'mtvPictOptions'");
    target.mtvPictOptions = finder.castView(view, R.id.tvPictOptions, "field 'mtvPictOptions'");
    view = finder.findRequiredView(source, R.id.tvClearall, "field 'clearAll' and method 'clickClearAll'");
    target.clearAll = finder.castView(view, R.id.tvClearall, "field 'clearAll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickClearAll(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvMapHardware, "field 'mapHardware' and method 'clickMapToHardware'");
    target.mapHardware = finder.castView(view, R.id.tvMapHardware, "field 'mapHardware'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickMapToHardware(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.connectionStatus, "field 'connectionStatus'");
    target.connectionStatus = finder.castView(view, R.id.connectionStatus, "field 'connectionStatus'");
    view = finder.findRequiredView(source, R.id.tvProfile, "field 'mTVProfile' and method 'clickProfile'");
    target.mTVProfile = finder.castView(view, R.id.tvProfile, "field 'mTVProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickProfile(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvBoostVolume, "field 'boostVolume' and method 'onBoostVolumeClick'");
    target.boostVolume = finder.castView(view, R.id.tvBoostVolume, "field 'boostVolume'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBoostVolumeClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvBluetoothPriority, "field 'bluetoothPriority' and method 'onBluetoothPriorityClicked'");
    target.bluetoothPriority = finder.castView(view, R.id.tvBluetoothPriority, "field 'bluetoothPriority'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // onBluetoothPriorityClicked takes no arguments, so the clicked view p0 is dropped here.
          target.onBluetoothPriorityClicked();
        }
      });
    // The seek bar and spinners are bound as plain fields; their change and selection listeners
    // are attached in SettingsFragment.initData, not here.
    view = finder.findRequiredView(source, R.id.seekbar_tone_volume, "field 'mSeekbarToneVolume'");
    target.mSeekbarToneVolume = finder.castView(view, R.id.seekbar_tone_volume, "field 'mSeekbarToneVolume'");
    view = finder.findRequiredView(source, R.id.fm_setting_spn_audio_source, "field 'mSpnAudioSource'");
    target.mSpnAudioSource = finder.castView(view, R.id.fm_setting_spn_audio_source, "field 'mSpnAudioSource'");
    view = finder.findRequiredView(source, R.id.tvUseAGC, "field 'mTVUseAGC' and method 'onUseAGCClicked'");
    target.mTVUseAGC = finder.castView(view, R.id.tvUseAGC, "field 'mTVUseAGC'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUseAGCClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tvUseNoiseSuppressor, "field 'mTVUseNoiseSuppressor' and method 'onUseNoiseSuppressorClicked'");
    target.mTVUseNoiseSuppressor = finder.castView(view, R.id.tvUseNoiseSuppressor, "field 'mTVUseNoiseSuppressor'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUseNoiseSuppressorClicked();
        }
      });
    // The layout id tvUseACE is bound to the field mTVUseAEC and the handler onUseACEClicked.
    // Renaming any of the three means changing the layout, this entry and the fragment together.
    view = finder.findRequiredView(source, R.id.tvUseACE, "field 'mTVUseAEC' and method 'onUseACEClicked'");
    target.mTVUseAEC = finder.castView(view, R.id.tvUseACE, "field 'mTVUseAEC'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUseACEClicked();
        }
      });
    // Clicking the Flic row starts button pairing. The check mark itself is set from the stored
    // paired flag in initData and in onActivityResult.
    view = finder.findRequiredView(source, R.id.ctvFlicRecording, "field 'mCtvFlicRecording' and method 'onFlicRecordingClicked'");
    target.mCtvFlicRecording = finder.castView(view, R.id.ctvFlicRecording, "field 'mCtvFlicRecording'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFlicRecordingClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_settings_default_settings, "field 'mTVDefaultSettings' and method 'onDefaultSettingsClicked'");
    target.mTVDefaultSettings = finder.castView(view, R.id.fm_settings_default_settings, "field 'mTVDefaultSettings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onDefaultSettingsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_setting_tv_ongoing_notification, "field 'mTvOnGoingNotification' and method 'onOngoingNotificationClicked'");
    target.mTvOnGoingNotification = finder.castView(view, R.id.fm_setting_tv_ongoing_notification, "field 'mTvOnGoingNotification'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onOngoingNotificationClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_setting_tv_boost_bluetooth_record_volume, "field 'mTVBoostBTRecordVolume' and method 'onBoostBluetoothRecordVolumeClicked'");
    target.mTVBoostBTRecordVolume = finder.castView(view, R.id.fm_setting_tv_boost_bluetooth_record_volume, "field 'mTVBoostBTRecordVolume'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBoostBluetoothRecordVolumeClicked();
        }
      });
    // The boost-record checkbox and its value row below are clickable separately: the first
    // toggles the setting, the second opens the value editor.
    view = finder.findRequiredView(source, R.id.tvBoostRecordVolume, "field 'mtvBoostRecord' and method 'onBoostRecordChange'");
    target.mtvBoostRecord = finder.castView(view, R.id.tvBoostRecordVolume, "field 'mtvBoostRecord'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBoostRecordChange();
        }
      });
    view = finder.findRequiredView(source, R.id.tvBoostRecordVolumeValue, "field 'mtvBoostRecordValue' and method 'onBoostRecordChangeValue'");
    target.mtvBoostRecordValue = finder.castView(view, R.id.tvBoostRecordVolumeValue, "field 'mtvBoostRecordValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBoostRecordChangeValue();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_settings_tv_open_bluetooth_app, "field 'mTvOpenBluetoothApp' and method 'onOpenBluetoothAppClicked'");
    target.mTvOpenBluetoothApp = finder.castView(view, R.id.fm_settings_tv_open_bluetooth_app, "field 'mTvOpenBluetoothApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onOpenBluetoothAppClicked();
        }
      });
    // The audio source container gets no click handler; initData may hide it completely on some
    // devices.
    view = finder.findRequiredView(source, R.id.fm_setting_ll_audio_source_group, "field 'mLlAudioSourceGroup'");
    target.mLlAudioSourceGroup = finder.castView(view, R.id.fm_setting_ll_audio_source_group, "field 'mLlAudioSourceGroup'");
    view = finder.findRequiredView(source, R.id.fm_setting_tv_mute, "field 'mTvMute' and method 'onMuteClicked'");
    target.mTvMute = finder.castView(view, R.id.fm_setting_tv_mute, "field 'mTvMute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMuteClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_setting_tv_always_use_phone_mic, "field 'mTvAlwaysUsePhoneMic' and method 'onAlwaysUsePhoneMicClicked'");
    target.mTvAlwaysUsePhoneMic = finder.castView(view, R.id.fm_setting_tv_always_use_phone_mic, "field 'mTvAlwaysUsePhoneMic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAlwaysUsePhoneMicClicked();
        }
      });
    // The rows from here to the player timeout (frames per package, fake payload size, fake player
    // delay, start record delay and player timeout) are bound as plain fields with no click
    // handler.
    view = finder.findRequiredView(source, R.id.frames_per_package_container, "field 'mLlframesPerPackageContainer'");
    target.mLlframesPerPackageContainer = finder.castView(view, R.id.frames_per_package_container, "field 'mLlframesPerPackageContainer'");
    view = finder.findRequiredView(source, R.id.et_frames_per_package, "field 'mEtframesPerPackage'");
    target.mEtframesPerPackage = finder.castView(view, R.id.et_frames_per_package, "field 'mEtframesPerPackage'");
    view = finder.findRequiredView(source, R.id.et_fake_payload_size, "field 'mEtFakePayloadSize'");
    target.mEtFakePayloadSize = finder.castView(view, R.id.et_fake_payload_size, "field 'mEtFakePayloadSize'");
    view = finder.findRequiredView(source, R.id.fake_payload_size_container, "field 'mLlFakePayloadSizeContainer'");
    target.mLlFakePayloadSizeContainer = finder.castView(view, R.id.fake_payload_size_container, "field 'mLlFakePayloadSizeContainer'");
    view = finder.findRequiredView(source, R.id.tv_fake_payload_size, "field 'mTvFakePayloadSize'");
    target.mTvFakePayloadSize = finder.castView(view, R.id.tv_fake_payload_size, "field 'mTvFakePayloadSize'");
    view = finder.findRequiredView(source, R.id.ll_fake_player_delay, "field 'mLlFakePlayerDelay'");
    target.mLlFakePlayerDelay = finder.castView(view, R.id.ll_fake_player_delay, "field 'mLlFakePlayerDelay'");
    view = finder.findRequiredView(source, R.id.tv_fake_player_delay, "field 'mTvFakePlayerDelay'");
    target.mTvFakePlayerDelay = finder.castView(view, R.id.tv_fake_player_delay, "field 'mTvFakePlayerDelay'");
    view = finder.findRequiredView(source, R.id.et_fake_player_delay, "field 'mEtFakePlayerDelay'");
    target.mEtFakePlayerDelay = finder.castView(view, R.id.et_fake_player_delay, "field 'mEtFakePlayerDelay'");
    view = finder.findRequiredView(source, R.id.ll_start_record_delay, "field 'mLLStartRecordDelay'");
    target.mLLStartRecordDelay = finder.castView(view, R.id.ll_start_record_delay, "field 'mLLStartRecordDelay'");
    view = finder.findRequiredView(source, R.id.et_start_record_delay, "field 'mETStartRecordDelay'");
    target.mETStartRecordDelay = finder.castView(view, R.id.et_start_record_delay, "field 'mETStartRecordDelay'");
    view = finder.findRequiredView(source, R.id.ll_player_timeout, "field 'mLlPlayerTimeout'");
    target.mLlPlayerTimeout = finder.castView(view, R.id.ll_player_timeout, "field 'mLlPlayerTimeout'");
    view = finder.findRequiredView(source, R.id.tv_player_timeout, "field 'mTvPlayerTimeout'");
    target.mTvPlayerTimeout = finder.castView(view, R.id.tv_player_timeout, "field 'mTvPlayerTimeout'");
    view = finder.findRequiredView(source, R.id.et_player_timeout, "field 'mEtPlayerTimeout'");
    target.mEtPlayerTimeout = finder.castView(view, R.id.et_player_timeout, "field 'mEtPlayerTimeout'");
    view = finder.findRequiredView(source, R.id.fm_setting_tv_button_works_with_screen_off, "field 'mTvButtonWorksWithScreenOff' and method 'onButtonWorksWithScreenOffClicked'");
    target.mTvButtonWorksWithScreenOff = finder.castView(view, R.id.fm_setting_tv_button_works_with_screen_off, "field 'mTvButtonWorksWithScreenOff'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onButtonWorksWithScreenOffClicked();
        }
      });
    // The tone volume, paging interval and record delay groups and their spinners are bound
    // without handlers. initData sets their adapters and listeners.
    view = finder.findRequiredView(source, R.id.fm_setting_rl_tone_noti_volume, "field 'mRlToneNoificationVolumeGroup'");
    target.mRlToneNoificationVolumeGroup = finder.castView(view, R.id.fm_setting_rl_tone_noti_volume, "field 'mRlToneNoificationVolumeGroup'");
    view = finder.findRequiredView(source, R.id.fm_setting_spn_tone_noti_volume, "field 'mSpnToneNotificationVolume'");
    target.mSpnToneNotificationVolume = finder.castView(view, R.id.fm_setting_spn_tone_noti_volume, "field 'mSpnToneNotificationVolume'");
    view = finder.findRequiredView(source, R.id.fm_setting_rl_paging_interval, "field 'mRlPagingInterval'");
    target.mRlPagingInterval = finder.castView(view, R.id.fm_setting_rl_paging_interval, "field 'mRlPagingInterval'");
    view = finder.findRequiredView(source, R.id.fm_setting_spn_paging_interval, "field 'mSpnPagingInterval'");
    target.mSpnPagingInterval = finder.castView(view, R.id.fm_setting_spn_paging_interval, "field 'mSpnPagingInterval'");
    view = finder.findRequiredView(source, R.id.fm_setting_rl_record_delay_interval, "field 'mRlRecordDelayInterval'");
    target.mRlRecordDelayInterval = finder.castView(view, R.id.fm_setting_rl_record_delay_interval, "field 'mRlRecordDelayInterval'");
    view = finder.findRequiredView(source, R.id.fm_setting_spn_record_delay_interval, "field 'mSpnRecordDelayInterval'");
    target.mSpnRecordDelayInterval = finder.castView(view, R.id.fm_setting_spn_record_delay_interval, "field 'mSpnRecordDelayInterval'");
    view = finder.findRequiredView(source, R.id.fm_setting_tv_auto_forward, "field 'mTvAutoForwardPicture' and method 'onAutoForwardPictureClicked'");
    target.mTvAutoForwardPicture = finder.castView(view, R.id.fm_setting_tv_auto_forward, "field 'mTvAutoForwardPicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAutoForwardPictureClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_setting_tv_auto_forward_email, "field 'mTvAutoForwardPictureEmail'");
    target.mTvAutoForwardPictureEmail = finder.castView(view, R.id.fm_setting_tv_auto_forward_email, "field 'mTvAutoForwardPictureEmail'");
    // The edit-email click sits on an ImageView. castView accepts any View subclass, not only text
    // views.
    view = finder.findRequiredView(source, R.id.fm_setting_iv_edit_email, "field 'mIvEditEmail' and method 'onEditForwardEmailAddressClicked'");
    target.mIvEditEmail = finder.castView(view, R.id.fm_setting_iv_edit_email, "field 'mIvEditEmail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditForwardEmailAddressClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fm_setting_tv_boost_bluetooth_record_volume_value, "field 'mTvBoostBluetoothRecordVolumeValue' and method 'onBoostBluetoothRecordValueClicked'");
    target.mTvBoostBluetoothRecordVolumeValue = finder.castView(view, R.id.fm_setting_tv_boost_bluetooth_record_volume_value, "field 'mTvBoostBluetoothRecordVolumeValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBoostBluetoothRecordValueClicked();
        }
      });
    // The exit row is always bound and wired, even in builds where initData hides it through the
    // enable_exit resource.
    view = finder.findRequiredView(source, R.id.fm_settings_tv_exit, "field 'mTvExit' and method 'onExitClick'");
    target.mTvExit = finder.castView(view, R.id.fm_settings_tv_exit, "field 'mTvExit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onExitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_select_tone, "field 'mTvSelectTone' and method 'onSelectToneClicked'");
    target.mTvSelectTone = finder.castView(view, R.id.tv_select_tone, "field 'mTvSelectTone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSelectToneClicked();
        }
      });
    // Each of the last two checkboxes calls a no-argument handler that flips a Remember flag.
    view = finder.findRequiredView(source, R.id.ctv_show_whos_talking, "field 'mCtvShowWhosTalking' and method 'onShowWhosTalkingIsClicked'");
    target.mCtvShowWhosTalking = finder.castView(view, R.id.ctv_show_whos_talking, "field 'mCtvShowWhosTalking'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShowWhosTalkingIsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.ctv_quick_ptt_to_turn_screen_on, "field 'mCtvQuickPttToTurnSceenOn' and method 'onQuickPttToTurnScreenOnIsClicked'");
    target.mCtvQuickPttToTurnSceenOn = finder.castView(view, R.id.ctv_quick_ptt_to_turn_screen_on, "field 'mCtvQuickPttToTurnSceenOn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onQuickPttToTurnScreenOnIsClicked();
        }
      });
  }

  /**
   * reset clears exactly the fields inject set, in the same order, so the fragment no longer holds
   * the views. The click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.listContainer = null;
    target.mCtvAppInfo = null;
    target.account = null;
    target.mtvPictOptions = null;
    target.clearAll = null;
    target.mapHardware = null;
    target.connectionStatus = null;
    target.mTVProfile = null;
    target.boostVolume = null;
    target.bluetoothPriority = null;
    target.mSeekbarToneVolume = null;
    target.mSpnAudioSource = null;
    target.mTVUseAGC = null;
    target.mTVUseNoiseSuppressor = null;
    target.mTVUseAEC = null;
    target.mCtvFlicRecording = null;
    target.mTVDefaultSettings = null;
    target.mTvOnGoingNotification = null;
    target.mTVBoostBTRecordVolume = null;
    target.mtvBoostRecord = null;
    target.mtvBoostRecordValue = null;
    target.mTvOpenBluetoothApp = null;
    target.mLlAudioSourceGroup = null;
    target.mTvMute = null;
    target.mTvAlwaysUsePhoneMic = null;
    target.mLlframesPerPackageContainer = null;
    target.mEtframesPerPackage = null;
    target.mEtFakePayloadSize = null;
    target.mLlFakePayloadSizeContainer = null;
    target.mTvFakePayloadSize = null;
    target.mLlFakePlayerDelay = null;
    target.mTvFakePlayerDelay = null;
    target.mEtFakePlayerDelay = null;
    target.mLLStartRecordDelay = null;
    target.mETStartRecordDelay = null;
    target.mLlPlayerTimeout = null;
    target.mTvPlayerTimeout = null;
    target.mEtPlayerTimeout = null;
    target.mTvButtonWorksWithScreenOff = null;
    target.mRlToneNoificationVolumeGroup = null;
    target.mSpnToneNotificationVolume = null;
    target.mRlPagingInterval = null;
    target.mSpnPagingInterval = null;
    target.mRlRecordDelayInterval = null;
    target.mSpnRecordDelayInterval = null;
    target.mTvAutoForwardPicture = null;
    target.mTvAutoForwardPictureEmail = null;
    target.mIvEditEmail = null;
    target.mTvBoostBluetoothRecordVolumeValue = null;
    target.mTvExit = null;
    target.mTvSelectTone = null;
    target.mCtvShowWhosTalking = null;
    target.mCtvQuickPttToTurnSceenOn = null;
  }
}
