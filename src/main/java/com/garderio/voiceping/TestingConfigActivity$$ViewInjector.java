/*
 * Binds the views of TestingConfigActivity's layout into the activity's fields and attaches its
 * click handlers, then clears those fields again on reset. inject looks up each id through the
 * Finder in source, casts the view into the matching field of target, and for ids paired with a
 * handler attaches a DebouncingOnClickListener that forwards the click to a method on target.
 * inject can only succeed after the layout holding these ids has been set, because every lookup is
 * required. reset undoes the field assignments only; the listeners stay on the views.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type parameter lets this binder serve the activity or any subclass, since every field and
 * handler is reached through T.
 */
public class TestingConfigActivity$$ViewInjector<T extends com.garderio.voiceping.TestingConfigActivity> implements ButterKnife.Injector<T> {
    /**
     * source is where the views are searched and target is what receives them. Each lookup is
     * required, so the first missing id throws and every binding after it is left unset.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The third argument only describes the binding for the error message raised when the id
        // is not found.
        view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
        // castView converts the found view to the declared type of the field, so a layout element
        // of another widget type fails here rather than at first use.
        target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
        view = finder.findRequiredView(source, R.id.tvInterval, "field 'tvInterval'");
        target.tvInterval = finder.castView(view, R.id.tvInterval, "field 'tvInterval'");
        // One lookup serves both the field and the click handler, which is why the description
        // names both.
        view = finder.findRequiredView(source, R.id.btnAction, "field 'btnAction' and method 'onAction'");
        target.btnAction = finder.castView(view, R.id.btnAction, "field 'btnAction'");
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still pending, so a fast double tap runs onAction once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                // target is captured as a final parameter, so the listener keeps calling the
                // activity it was bound to, even after reset has cleared the fields.
                target.onAction();
            }
        });
        view = finder.findRequiredView(source, R.id.tvResult, "field 'tvResult'");
        target.tvResult = finder.castView(view, R.id.tvResult, "field 'tvResult'");
        view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
        target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
        // The field name differs from the id here; the binding follows the id, so tvTestDuration
        // is filled from the tvEndAfterMin view.
        view = finder.findRequiredView(source, R.id.tvEndAfterMin, "field 'tvTestDuration'");
        target.tvTestDuration = finder.castView(view, R.id.tvEndAfterMin, "field 'tvTestDuration'");
        // Likewise etNumberofRecord is filled from the view whose id is tvNumberRecord.
        view = finder.findRequiredView(source, R.id.tvNumberRecord, "field 'etNumberofRecord'");
        target.etNumberofRecord = finder.castView(view, R.id.tvNumberRecord, "field 'etNumberofRecord'");
        view = finder.findRequiredView(source, R.id.act_testing_config_et_delay_stop_sound, "field 'mEtDelayStopSoundDuration'");
        target.mEtDelayStopSoundDuration = finder.castView(view, R.id.act_testing_config_et_delay_stop_sound, "field 'mEtDelayStopSoundDuration'");
        view = finder.findRequiredView(source, R.id.act_testing_config_btn_save, "field 'mBtnSave' and method 'onSaveClicked'");
        target.mBtnSave = finder.castView(view, R.id.act_testing_config_btn_save, "field 'mBtnSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onSaveClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_testing_config_tv_delay, "field 'mTvDelay'");
        target.mTvDelay = finder.castView(view, R.id.act_testing_config_tv_delay, "field 'mTvDelay'");
        view = finder.findRequiredView(source, R.id.act_testing_config_tv_tts_volume_percentage, "field 'mTvTtsVolumePercentage'");
        target.mTvTtsVolumePercentage = finder.castView(view, R.id.act_testing_config_tv_tts_volume_percentage, "field 'mTvTtsVolumePercentage'");
        view = finder.findRequiredView(source, R.id.act_testing_config_seekbar_tts_volume_percentage, "field 'mSbTtsVolumePercentage'");
        target.mSbTtsVolumePercentage = finder.castView(view, R.id.act_testing_config_seekbar_tts_volume_percentage, "field 'mSbTtsVolumePercentage'");
        view = finder.findRequiredView(source, R.id.act_test_btn_func, "field 'mBtnFuncKey'");
        target.mBtnFuncKey = finder.castView(view, R.id.act_test_btn_func, "field 'mBtnFuncKey'");
        view = finder.findRequiredView(source, R.id.act_testing_config_tv_ping_interval_current, "field 'mTvCurrentPingInterval'");
        target.mTvCurrentPingInterval = finder.castView(view, R.id.act_testing_config_tv_ping_interval_current, "field 'mTvCurrentPingInterval'");
        view = finder.findRequiredView(source, R.id.act_testing_config_et_ping_interval, "field 'mEtInputPingInterval'");
        target.mEtInputPingInterval = finder.castView(view, R.id.act_testing_config_et_ping_interval, "field 'mEtInputPingInterval'");
        // The id is used exactly as spelled in the layout resources; changing its spelling on one
        // side breaks the lookup.
        view = finder.findRequiredView(source, R.id.act_testing_config_btn_ping_interval_appy, "field 'mBtnApplyNewPingInterval' and method 'onApplyPingIntervalClicked'");
        target.mBtnApplyNewPingInterval = finder.castView(view, R.id.act_testing_config_btn_ping_interval_appy, "field 'mBtnApplyNewPingInterval'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onApplyPingIntervalClicked();
            }
        });
        // This checked text view gets only a click listener; its checked state is set by the
        // activity's handler, not by this binder.
        view = finder.findRequiredView(source, R.id.act_testing_config_checked_tv_allow_gcm_network_manager, "field 'mCheckedTvAllowGcmNetworkManager' and method 'onAllowGcmNetworkManagerClicked'");
        target.mCheckedTvAllowGcmNetworkManager = finder.castView(view, R.id.act_testing_config_checked_tv_allow_gcm_network_manager, "field 'mCheckedTvAllowGcmNetworkManager'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onAllowGcmNetworkManagerClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.wakelock_value_et, "field 'mWakeLockValueEt'");
        target.mWakeLockValueEt = finder.castView(view, R.id.wakelock_value_et, "field 'mWakeLockValueEt'");
        view = finder.findRequiredView(source, R.id.kill_poll_service, "field 'mKillPollService' and method 'onKillPollServiceButtonClicked'");
        target.mKillPollService = finder.castView(view, R.id.kill_poll_service, "field 'mKillPollService'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onKillPollServiceButtonClicked();
            }
        });
        // mStartPollService is bound as a field, but no click listener is attached to it in this
        // method.
        view = finder.findRequiredView(source, R.id.start_poll_service, "field 'mStartPollService'");
        target.mStartPollService = finder.castView(view, R.id.start_poll_service, "field 'mStartPollService'");
        // From here on each id binds only a click handler and no field, so none of these views
        // appear in reset.
        view = finder.findRequiredView(source, R.id.btnRefresh, "method 'initResult'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.initResult();
            }
        });
        view = finder.findRequiredView(source, R.id.btnCreate, "method 'onCreateClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onCreateClick();
            }
        });
        // The six remaining handlers each forward to a method on target that sends a key-style
        // broadcast.
        view = finder.findRequiredView(source, R.id.act_test_btn_sos, "method 'onSosClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onSosClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_test_btn_ptt_down, "method 'onPttDownClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onPttDownClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_test_btn_ptt_up, "method 'onPttUpClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onPttUpClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_test_btn_ch_down, "method 'onChDownClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onChDownClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_test_btn_ch_up, "method 'onChUpClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onChUpClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.act_test_btn_spk, "method 'onSpkClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onSpkClicked();
            }
        });
    }

    /**
     * reset sets to null every field that inject assigned, in the same order. It does not remove
     * the click listeners, which still hold target.
     */
    @Override public void reset(T target) {
        // After this call, any code that touches these fields gets a NullPointerException until
        // inject runs again.
        target.tvDuration = null;
        target.tvInterval = null;
        target.btnAction = null;
        target.tvResult = null;
        target.mSpinner = null;
        target.tvTestDuration = null;
        target.etNumberofRecord = null;
        target.mEtDelayStopSoundDuration = null;
        target.mBtnSave = null;
        target.mTvDelay = null;
        target.mTvTtsVolumePercentage = null;
        target.mSbTtsVolumePercentage = null;
        target.mBtnFuncKey = null;
        target.mTvCurrentPingInterval = null;
        target.mEtInputPingInterval = null;
        target.mBtnApplyNewPingInterval = null;
        target.mCheckedTvAllowGcmNetworkManager = null;
        target.mWakeLockValueEt = null;
        target.mKillPollService = null;
        target.mStartPollService = null;
    }
}
