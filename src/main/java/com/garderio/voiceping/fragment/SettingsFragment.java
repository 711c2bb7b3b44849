/*
 * Builds the settings screen for the app. After inflation the widgets are bound by ButterKnife.
 * initData then loads each persisted setting from UserDataHelper or Remember into the controls and
 * attaches listeners. Each click handler toggles or edits a setting, stores it, then re-reads the
 * stored value to redraw the control. Values edited in dialogs come back through EventBus events,
 * and Flic button pairing is completed in onActivityResult. The fragment is registered on EventBus
 * between onAttach and onDetach and keeps its host as a BaseActivity. initData can run again after
 * a reset to defaults, so it replaces its text watcher rather than adding a second one.
 */
package com.garderio.voiceping.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.SelectToneActivity;
import com.garderio.voiceping.SettingsActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.adapter.AudioSourceAdapter;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.dialog.EditValueDialog;
import com.garderio.voiceping.dialog.ForwardToEmailDialog;
import com.garderio.voiceping.event.ChangeBoostValueEvent;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.event.StatusChangeEvent;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.vp.constant.AudioSourceData;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import io.flic.lib.FlicAppNotInstalledException;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    /**
     * Log tag, the simple class name, used by onMuteClicked.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    @InjectView(R.id.listContainer)
    LinearLayout listContainer;

    @InjectView(R.id.ctvAppInfo)
    CheckedTextView mCtvAppInfo;

    @InjectView(R.id.tvAccount)
    TextView account;

    @InjectView(R.id.tvPictOptions)
    TextView mtvPictOptions;

    @InjectView(R.id.tvClearall)
    TextView clearAll;

    @InjectView(R.id.tvMapHardware)
    TextView mapHardware;

    @InjectView(R.id.connectionStatus)
    TextView connectionStatus;

    @InjectView(R.id.tvProfile)
    TextView mTVProfile;

    @InjectView(R.id.tvBoostVolume)
    CheckedTextView boostVolume;

    @InjectView(R.id.tvBluetoothPriority)
    CheckedTextView bluetoothPriority;

    @InjectView(R.id.seekbar_tone_volume)
    SeekBar mSeekbarToneVolume;

    @InjectView(R.id.fm_setting_spn_audio_source)
    Spinner mSpnAudioSource;

    @InjectView(R.id.tvUseAGC)
    CheckedTextView mTVUseAGC;

    @InjectView(R.id.tvUseNoiseSuppressor)
    CheckedTextView mTVUseNoiseSuppressor;

    /**
     * Bound to layout id tvUseACE. Its click runs onUseACEClicked, which toggles the echo canceler
     * setting.
     */
    @InjectView(R.id.tvUseACE)
    CheckedTextView mTVUseAEC;

    @InjectView(R.id.ctvFlicRecording)
    CheckedTextView mCtvFlicRecording;

    @InjectView(R.id.fm_settings_default_settings)
    TextView mTVDefaultSettings;

    @InjectView(R.id.fm_setting_tv_ongoing_notification)
    CheckedTextView mTvOnGoingNotification;

    @InjectView(R.id.fm_setting_tv_boost_bluetooth_record_volume)
    CheckedTextView mTVBoostBTRecordVolume;

    @InjectView(R.id.tvBoostRecordVolume)
    CheckedTextView mtvBoostRecord;

    @InjectView(R.id.tvBoostRecordVolumeValue)
    CheckedTextView mtvBoostRecordValue;

    @InjectView(R.id.fm_settings_tv_open_bluetooth_app)
    TextView mTvOpenBluetoothApp;

    @InjectView(R.id.fm_setting_ll_audio_source_group)
    LinearLayout mLlAudioSourceGroup;

    @InjectView(R.id.fm_setting_tv_mute)
    CheckedTextView mTvMute;

    @InjectView(R.id.fm_setting_tv_always_use_phone_mic)
    CheckedTextView mTvAlwaysUsePhoneMic;

    @InjectView(R.id.frames_per_package_container)
    LinearLayout mLlframesPerPackageContainer;

    @InjectView(R.id.et_frames_per_package)
    EditText mEtframesPerPackage;

    @InjectView(R.id.et_fake_payload_size)
    EditText mEtFakePayloadSize;

    @InjectView(R.id.fake_payload_size_container)
    LinearLayout mLlFakePayloadSizeContainer;

    @InjectView(R.id.tv_fake_payload_size)
    TextView mTvFakePayloadSize;

    @InjectView(R.id.ll_fake_player_delay)
    LinearLayout mLlFakePlayerDelay;

    @InjectView(R.id.tv_fake_player_delay)
    TextView mTvFakePlayerDelay;

    @InjectView(R.id.et_fake_player_delay)
    EditText mEtFakePlayerDelay;

    @InjectView(R.id.ll_start_record_delay)
    LinearLayout mLLStartRecordDelay;

    @InjectView(R.id.et_start_record_delay)
    EditText mETStartRecordDelay;

    @InjectView(R.id.ll_player_timeout)
    LinearLayout mLlPlayerTimeout;

    @InjectView(R.id.tv_player_timeout)
    TextView mTvPlayerTimeout;

    @InjectView(R.id.et_player_timeout)
    EditText mEtPlayerTimeout;

    @InjectView(R.id.fm_setting_tv_button_works_with_screen_off)
    CheckedTextView mTvButtonWorksWithScreenOff;

    @InjectView(R.id.fm_setting_rl_tone_noti_volume)
    RelativeLayout mRlToneNoificationVolumeGroup;

    @InjectView(R.id.fm_setting_spn_tone_noti_volume)
    Spinner mSpnToneNotificationVolume;

    @InjectView(R.id.fm_setting_rl_paging_interval)
    RelativeLayout mRlPagingInterval;

    @InjectView(R.id.fm_setting_spn_paging_interval)
    Spinner mSpnPagingInterval;

    @InjectView(R.id.fm_setting_rl_record_delay_interval)
    RelativeLayout mRlRecordDelayInterval;

    @InjectView(R.id.fm_setting_spn_record_delay_interval)
    Spinner mSpnRecordDelayInterval;

    @InjectView(R.id.fm_setting_tv_auto_forward)
    CheckedTextView mTvAutoForwardPicture;

    @InjectView(R.id.fm_setting_tv_auto_forward_email)
    TextView mTvAutoForwardPictureEmail;

    @InjectView(R.id.fm_setting_iv_edit_email)
    ImageView mIvEditEmail;

    @InjectView(R.id.fm_setting_tv_boost_bluetooth_record_volume_value)
    TextView mTvBoostBluetoothRecordVolumeValue;

    @InjectView(R.id.fm_settings_tv_exit)
    TextView mTvExit;

    @InjectView(R.id.tv_select_tone)
    TextView mTvSelectTone;
    @InjectView(R.id.ctv_show_whos_talking)
    CheckedTextView mCtvShowWhosTalking;
    @InjectView(R.id.ctv_quick_ptt_to_turn_screen_on)
    CheckedTextView mCtvQuickPttToTurnSceenOn;

    /**
     * Host activity, set in onAttach and cleared in onDetach. doClearMessage and setMute check it
     * for null because they may run while the fragment is not attached.
     */
    private BaseActivity mParentActivity;
    /**
     * Adapters and backing lists for the spinners built in initData. The spinner listeners read
     * the label strings back out of these lists by position.
     */
    private ArrayAdapter<String> mAdapterVolumeLevel;
    private ArrayAdapter<String> mAdapterPagingInterval;
    private List<String> mListPagingInterval;
    private List<String> mListRecordDelayInterval;
    private ArrayAdapter<String> mAdapterRecordDelayInterval;
    private ArrayAdapter<String> mAdapterPingToleranceInterval;
    private List<String> mListPingToleranceInterval;
    private List<String> mListVolumeLevel;

    /**
     * Audio source choices in spinner order. Created only when the audio source group is shown;
     * otherwise this and mAdapter stay null.
     */
    private List<AudioSourceData> mListAudioSourceData;
    private AudioSourceAdapter mAdapter;
    /**
     * The current watcher on the auto-forward email label, kept so that a repeated initData can
     * remove it before adding a new one.
     */
    private TextWatcher mEmailWatcher;

    /**
     * The arguments are an empty Bundle; nothing in this fragment reads them.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // ButterKnife.inject must run before initData, because initData dereferences the injected
        // widget fields.
        ButterKnife.inject(this, rootView);

        initData();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registering here lets onEventMainThread and onEvent receive events while the fragment is
        // attached. The cast below throws ClassCastException if the host is not a BaseActivity.
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        mParentActivity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops event delivery. mParentActivity becomes null, so late callbacks such
        // as doClearMessage's onPostExecute skip their UI work.
        EventBus.getDefault().unregister(this);
        mParentActivity = null;
    }

    /**
     * eventbus: connected status change event
     * @param event
     */
    public void onEventMainThread(StatusChangeEvent event) {
        // EventBus calls onEventMainThread on the main thread, so the label can be updated
        // directly: true shows connected, false shows connecting.
        setConnectionStatus(event.isConnected());
    }


    /**
     * Called from onCreateView and again after a reset to defaults. Each call reads the stored
     * settings into the controls and attaches fresh listeners to the seek bar, spinners and email
     * label.
     */
    private void initData() {
        UserDataHelper.getStatus();

        // The label text is the app name and the version number joined by a hyphen.
        StringBuilder s = new StringBuilder();
        s.append(getString(R.string.app_name_from_gradle));
        s.append("-");
        s.append(getString(R.string.app_version_number));
        mCtvAppInfo.setText(s.toString());

        mTvMute.setChecked(UserDataHelper.isGlobalMute());
        mTvOnGoingNotification.setChecked(UserDataHelper.needToStickNotification());

        mapHardware.setVisibility(View.VISIBLE);
        mTvButtonWorksWithScreenOff.setVisibility(View.GONE);

        mTvAlwaysUsePhoneMic.setChecked(UserDataHelper.isAlwaysUsePhoneMic());

        showAutoForwardPictureInformation();

        mTvButtonWorksWithScreenOff.setChecked(UserDataHelper.isButtonWorksWithScreenOff());

        mTVBoostBTRecordVolume.setChecked(UserDataHelper.isNeedToBoostBluetoothRecordVolume());
        // The value row is enabled and drawn black only while the boost box is checked, and gray
        // otherwise. Its text is the boostValue label, a space, then the stored number.
        mTvBoostBluetoothRecordVolumeValue.setEnabled(mTVBoostBTRecordVolume.isChecked());
        mTvBoostBluetoothRecordVolumeValue.setText(getString(R.string.boostValue) + " " +
                UserDataHelper.getBoostBluetoothRecordValue());

        mTvBoostBluetoothRecordVolumeValue.setTextColor(mTVBoostBTRecordVolume.isChecked()?
                Color.BLACK:Color.GRAY);

        mtvBoostRecord.setChecked(UserDataHelper.isBoostRecord());
        mtvBoostRecordValue.setEnabled(mtvBoostRecord.isChecked());
        mtvBoostRecordValue.setText(getString(R.string.boostValue) + " " +
                UserDataHelper.getBoostRecordVolumeValue());

        mtvBoostRecordValue.setTextColor(mtvBoostRecord.isChecked()?
                Color.BLACK:Color.GRAY);

        // Starts as connected; a later StatusChangeEvent changes it through onEventMainThread.
        setConnectionStatus(true);

        boostVolume.setVisibility(View.VISIBLE);
        boostVolume.setChecked(UserDataHelper.isBoostVolume());
        // These two flags live in Remember under string keys and default to false. Their click
        // handlers must use the same keys and default.
        mCtvShowWhosTalking.setChecked(Remember.getBoolean("show_whos_talking", false));
        mCtvQuickPttToTurnSceenOn.setChecked(Remember.getBoolean("quick_ptt_to_turn_screen_on", false));

        // The range and position come from the system notification stream volume. The listener is
        // attached only after setProgress, so this initial setProgress neither rewrites the volume
        // nor plays the preview tone.
        mSeekbarToneVolume.setMax(NotificationSoundPlayer.getInstance().getAudioManager().getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        mSeekbarToneVolume.setProgress(NotificationSoundPlayer.getInstance().getAudioManager().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        mSeekbarToneVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including each step while dragging, sets the notification stream
                // volume. The flag value 0 means no system volume UI is shown, and a preview sound
                // is played each time.
                NotificationSoundPlayer.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                NotificationSoundPlayer.getInstance().playSoundOnce(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mTVUseAGC.setChecked(UserDataHelper.isUseAGC());
        mTVUseNoiseSuppressor.setChecked(UserDataHelper.isUseNoiseSuppressor());
        mTVUseAEC.setChecked(UserDataHelper.isUseAEC());
        mCtvFlicRecording.setChecked(UserDataHelper.isFlicPaired());

        // The three audio effect classes are checked only above API 15. On newer devices an effect
        // the hardware lacks is drawn in the disabled text color but stays clickable; its click
        // handler repeats the same test and shows a toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (!AutomaticGainControl.isAvailable()) {
                mTVUseAGC.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));
            }

            if (!NoiseSuppressor.isAvailable()) {
                mTVUseNoiseSuppressor.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));
            }

            if (!AcousticEchoCanceler.isAvailable()) {
                mTVUseAEC.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));
            }
        } else {   //the audio effects are not available on this API level, so show them as disabled
            mTVUseAGC.setBackgroundColor(getResources().getColor(R.color.fm_settings_tv_disable));
            mTVUseAGC.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));

            mTVUseNoiseSuppressor.setBackgroundColor(getResources().getColor(R.color.fm_settings_tv_disable));
            mTVUseNoiseSuppressor.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));

            mTVUseAEC.setBackgroundColor(getResources().getColor(R.color.fm_settings_tv_disable));
            mTVUseAEC.setTextColor(getResources().getColor(R.color.fm_settings_tv_disable_text_color));
        }

        // On devices listed by Utils.isDeviceNeedToHideAudioSourceDropdownList, the whole audio
        // source picker is hidden and no adapter is built.
        if (Utils.isDeviceNeedToHideAudioSourceDropdownList()) {
            mLlAudioSourceGroup.setVisibility(View.GONE);
        } else {
            mListAudioSourceData = new ArrayList<>();
            mListAudioSourceData.add(AudioSourceData.MIC);
            mListAudioSourceData.add(AudioSourceData.VOICE_RECOGNITION);
            mListAudioSourceData.add(AudioSourceData.VOICE_COMMUNICATION);
            mAdapter = new AudioSourceAdapter(mListAudioSourceData, getActivity());
            mSpnAudioSource.setAdapter(mAdapter);
            mSpnAudioSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Maps the selected item to a recording source value. A null item falls back
                    // to the default source. If reading the value throws IOException,
                    // audioSourceValue stays 0, and 0 is what gets stored.
                    AudioSourceData audioSourceData = (AudioSourceData) mAdapter.getItem(i);
                    int audioSourceValue = 0;
                    try {
                        if (audioSourceData == null) {
                            audioSourceValue = AudioSourceData.getDefaultAudioSourceData().getAudioSourceValue();
                        } else {
                            audioSourceValue = audioSourceData.getAudioSourceValue();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    UserDataHelper.setCurrentAudioSourceForRecording(audioSourceValue);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            try {
                // Restores the saved source by looking up its position in the adapter. If reading
                // the saved source throws, the spinner keeps its first item.
                mSpnAudioSource.setSelection(mAdapter.getPosition(UserDataHelper.getCurrentAudioSourceForRecording()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Four levels labelled 1 to 4. The stored value is the position, not the label, so picking
        // "1" stores 0 and picking "4" stores 3.
        mListVolumeLevel = new ArrayList<>(Arrays.asList("1", "2", "3", "4"));
        mAdapterVolumeLevel = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_list_item_1, mListVolumeLevel);
        mSpnToneNotificationVolume.setAdapter(mAdapterVolumeLevel);
        mSpnToneNotificationVolume.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VPLog.getInstance().logDefault("tone", "set to: " + i);
                UserDataHelper.setToneNotificationVolumeLevel(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The stored level is used directly as a spinner position, so it must be between 0 and 3.
        mSpnToneNotificationVolume.setSelection(UserDataHelper.getToneNotificationVolumeLevel());
        mRlToneNoificationVolumeGroup.setVisibility(View.VISIBLE);

        // Each choice stores both its position and its label parsed as seconds. For example,
        // position 4 stores paging_interval_in_s = 65. Position 4 is also the default when nothing
        // has been saved.
        mListPagingInterval = new ArrayList<>();
        mListPagingInterval.add("5");
        mListPagingInterval.add("10");
        mListPagingInterval.add("20");
        mListPagingInterval.add("30");
        mListPagingInterval.add("65");
        mAdapterPagingInterval = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_list_item_1, mListPagingInterval);
        mSpnPagingInterval.setAdapter(mAdapterPagingInterval);
        mSpnPagingInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Remember.putInt("paging_interval_position", i);
                Remember.putInt("paging_interval_in_s", Integer.valueOf(mListPagingInterval.get(i)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSpnPagingInterval.setSelection(Remember.getInt("paging_interval_position", 4));
        // The paging row is hidden even though its spinner is set up and restored above.
        mRlPagingInterval.setVisibility(View.GONE);

        // Record delay choices in milliseconds. Selecting one stores its position and its parsed
        // value; for example, position 3 stores 400 ms. Position 0 (0 ms) is the default, and this
        // row is hidden too.
        mListRecordDelayInterval = new ArrayList<>();
        mListRecordDelayInterval.add("0");
        mListRecordDelayInterval.add("100");
        mListRecordDelayInterval.add("200");
        mListRecordDelayInterval.add("400");
        mListRecordDelayInterval.add("1000");
        mListRecordDelayInterval.add("2000");

        mAdapterRecordDelayInterval = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_list_item_1, mListRecordDelayInterval);
        mSpnRecordDelayInterval.setAdapter(mAdapterRecordDelayInterval);
        mSpnRecordDelayInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Remember.putInt("record_delay_interval_position", i);
                Remember.putInt("record_delay_interval_in_ms", Integer.valueOf(mListRecordDelayInterval.get(i)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSpnRecordDelayInterval.setSelection(Remember.getInt("record_delay_interval_position", 0));
        mRlRecordDelayInterval.setVisibility(View.GONE);

        mListPingToleranceInterval = new ArrayList<>();
        mListPingToleranceInterval.add("117");
        mListPingToleranceInterval.add("37");

        mAdapterPingToleranceInterval = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_list_item_1, mListPingToleranceInterval);

        // Boolean resources turn optional features off per build: the exit row, tone selection
        // and, through the camera flag, all three picture rows.
        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_exit)) {
            mTvExit.setVisibility(View.GONE);
        }

        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_tone_selection)) {
            mTvSelectTone.setVisibility(View.GONE);
        }

        mTvButtonWorksWithScreenOff.setVisibility(View.GONE);

        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_camera)) {
            mtvPictOptions.setVisibility(View.GONE);
            mTvAutoForwardPicture.setVisibility(View.GONE);
            mTvAutoForwardPictureEmail.setVisibility(View.GONE);
        }

        // initData can run more than once on the same views, so the previous watcher is removed
        // first. Otherwise each reset to defaults would add another copy.
        if (mEmailWatcher != null) {
            mTvAutoForwardPictureEmail.removeTextChangedListener(mEmailWatcher);
        }
        // The watcher fires on every change to the email label's text, including the setText calls
        // in showAutoForwardPictureInformation once it is attached. It marks typing while the text
        // is non-empty and asks the processor to schedule its change to the default channel.
        mEmailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseActivity.setIsTyping(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseActivity.setIsTyping(s.length() > 0);
                VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();
            }
        };
        mTvAutoForwardPictureEmail.addTextChangedListener(mEmailWatcher);

        bluetoothPriority.setChecked(UserDataHelper.isBluetoothPriority());
        // invalidate asks the list container to redraw so the updated check marks show. The toggle
        // handlers below do the same.
        listContainer.invalidate();
    }

    /**
     * Shows the fake-network fields in red when they differ from their defaults: a payload size
     * other than AudioParams.ENCODER_SIZE, or a player delay other than 0. Otherwise they are
     * black.
     */
    private void updateFakeSettings() {
        if (UserDataHelper.getCustomFakePayloadSize() == AudioParams.ENCODER_SIZE) {
            mEtFakePayloadSize.setTextColor(Color.BLACK);
            mTvFakePayloadSize.setTextColor(Color.BLACK);
        } else {
            mEtFakePayloadSize.setTextColor(Color.RED);
            mTvFakePayloadSize.setTextColor(Color.RED);
        }

        if (UserDataHelper.getCustomFakePlayerDelay() == 0) {
            mEtFakePlayerDelay.setTextColor(Color.BLACK);
            mTvFakePlayerDelay.setTextColor(Color.BLACK);
        } else {
            mEtFakePlayerDelay.setTextColor(Color.RED);
            mTvFakePlayerDelay.setTextColor(Color.RED);
        }
    }

    /**
     * An address that passes Utils.isValidEmail is shown in black. Otherwise, including when none
     * is stored, the label shows the no_email_set text inside angle brackets in gray.
     */
    private void showAutoForwardPictureInformation() {
        boolean checked = UserDataHelper.isNeedToAutoForwardPicture();
        String email = UserDataHelper.getAutoForwardPictureEmailAddress();
        mTvAutoForwardPicture.setChecked(checked);
        if (Utils.isValidEmail(email)) {
            mTvAutoForwardPictureEmail.setText(email);
            mTvAutoForwardPictureEmail.setTextColor(getResources().getColor(R.color.black));
        } else {
            String hint = getString(R.string.no_email_set);
            mTvAutoForwardPictureEmail.setText("<" + hint + ">");
            mTvAutoForwardPictureEmail.setTextColor(getResources().getColor(R.color.gray_edward));
        }
    }

    /**
     * The colors are ARGB ints: 0xFF00FF00 is opaque green and 0xFFFF0000 is opaque red.
     */
    private void setConnectionStatus(boolean connected) {
        if (connected) {
            connectionStatus.setText(R.string.connected);
            connectionStatus.setTextColor(0xFF00FF00);
        } else {
            connectionStatus.setText(R.string.connecting);
            connectionStatus.setTextColor(0xFFFF0000);
        }
    }

    /**
     * The cast requires the host to be a SettingsActivity; clickMapToHardware and clickProfile
     * have the same requirement.
     */
    @OnClick(R.id.tvAccount)
    public void clickAccount(View view) {
        ((SettingsActivity) getActivity()).goToSettingAccount();
    }

    /**
     * Clearing starts only from the positive button. Tapping outside the dialog does not dismiss
     * it.
     */
    @OnClick(R.id.tvClearall)
    public void clickClearAll(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(R.string.confirm_clear_title);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.confirm_clear_message)
                .setPositiveButton(R.string.clear_button,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        doClearMessage();
                    }
                })
                .setNegativeButton(R.string.cancel_button,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Flips the stored flag and then reads it back, so the check mark always shows what was
     * persisted. The value row follows: enabled and black when on, disabled and gray when off.
     */
    @OnClick(R.id.tvBoostRecordVolume)
    public void onBoostRecordChange() {
        UserDataHelper.setBoostRecord(!UserDataHelper.isBoostRecord());
        mtvBoostRecord.setChecked(UserDataHelper.isBoostRecord());
        mtvBoostRecordValue.setEnabled(mtvBoostRecord.isChecked());
        mtvBoostRecordValue.setTextColor(mtvBoostRecord.isChecked()?
                Color.BLACK:Color.GRAY);
        listContainer.invalidate();
    }

    @OnClick(R.id.tvBoostRecordVolumeValue)
    public void onBoostRecordChangeValue() {
        // Opens EditValueDialog in the child fragment manager, passing the value type and the
        // current value under its EXTRA_ keys. onEvent applies a ChangeBoostValueEvent whose type
        // is BoostRecord.
        FragmentManager fm = getChildFragmentManager();
        EditValueDialog editValueDialog = new EditValueDialog();
        Bundle args = new Bundle();
        args.putSerializable("com.garderio.voiceping.dialog.EditValueDialog.EXTRA_TYPE", EditValueDialog.ValueType.BoostRecord);
        args.putFloat("com.garderio.voiceping.dialog.EditValueDialog.EXTRA_VALUE", UserDataHelper.getBoostRecordVolumeValue());
        editValueDialog.setArguments(args);
        editValueDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Plain onEvent is delivered on the thread that posts the event, and this method updates
     * views, so the event must be posted on the main thread. The value is saved first and the
     * label is rebuilt from the stored value. Any other ValueType is ignored.
     */
    public void onEvent(ChangeBoostValueEvent event) {
        EditValueDialog.ValueType type = event.getValueType();
        float value = event.getValue();
        if (type.equals(EditValueDialog.ValueType.BoostRecord)) {
            UserDataHelper.setBoostRecordVolumeValue(value);
            mtvBoostRecordValue.setText(getString(R.string.boostValue) + " " +
                    UserDataHelper.getBoostRecordVolumeValue());
        } else if (type.equals(EditValueDialog.ValueType.BoostBluetoothRecord)) {
            UserDataHelper.setBoostBluetoothRecordValue(value);
            mTvBoostBluetoothRecordVolumeValue.setText(getString(R.string.boostValue) + " " +
                    UserDataHelper.getBoostBluetoothRecordValue());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Hands every activity result to the Flic manager. If completeGrabButton yields no button,
        // only a toast is shown and the paired flag is left as it was.
        FlicManager.getInstance(getActivity(), new FlicManagerInitializedCallback() {
            @Override
            public void onInitialized(FlicManager manager) {
                FlicButton button = manager.completeGrabButton(requestCode, resultCode, data);
                if (button != null) {
                    // broadcast flags for the grabbed button's events
                    button.registerListenForBroadcast(19);

                    // The paired flag is stored before the check mark is set from it, so the box
                    // reflects the persisted state.
                    UserDataHelper.setFlicPaired(true);
                    mCtvFlicRecording.setChecked(UserDataHelper.isFlicPaired());
                    listContainer.invalidate();

                    Toast.makeText(getActivity(), "Grabbed a button", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Did not grab any button", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick(R.id.tvMapHardware)
    public void clickMapToHardware(View view) {
        ((SettingsActivity) getActivity()).gotoMapHardware();
    }

    @OnClick(R.id.tvProfile)
    public void clickProfile(View view) {
        ((SettingsActivity) getActivity()).goToProfile();
    }

    @OnClick(R.id.tvBoostVolume)
    public void onBoostVolumeClick(View view) {
        UserDataHelper.setBoostVolume(!UserDataHelper.isBoostVolume());
        boostVolume.setChecked(UserDataHelper.isBoostVolume());
        listContainer.invalidate();
    }

    @OnClick(R.id.tvBluetoothPriority)
    public void onBluetoothPriorityClicked() {
        // Requests the opposite of the stored preference; updateBluetoothPriority decides whether
        // the change is allowed.
        updateBluetoothPriority(!UserDataHelper.isBluetoothPriority());
    }

    private void updateBluetoothPriority(boolean prioritize) {
        if (GridUtils.isGridProvisioned()) {
            Utils.showToast(mParentActivity, R.string.dig_bluetooth_priority_setting_change);
            //do not change priority while the device is provisioned by Grid
        } else {
            // When the change is allowed, the choice is stored, the check mark is set and SCO mode
            // is switched to match. The row is also re-enabled.
            UserDataHelper.setIsBluetoothPriority(prioritize);
            bluetoothPriority.setChecked(prioritize);
            BluetoothHelper.getInstance().enableScoMode(prioritize);
            bluetoothPriority.setEnabled(true);
            listContainer.invalidate();
        }

    }

    /**
     * Enables or disables the priority row and sets its color: dark primary text when enabled, the
     * theme color when disabled.
     */
    private void updateBluetoothPriorityUI(boolean enable) {
        bluetoothPriority.setEnabled(enable);

        if (enable) {
            bluetoothPriority.setTextColor(this.getResources().getColor(R.color.textDarkPrimary));
        } else {
            bluetoothPriority.setTextColor(this.getResources().getColor(R.color.appThemeColor));
        }

        listContainer.invalidate();
    }

    @SuppressLint("NewApi")
    @OnClick(R.id.tvUseAGC)
    public void onUseAGCClicked() {
        // Same API and availability test as in initData. When it passes, the stored flag is
        // toggled and read back into the check mark; otherwise only a toast is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && AutomaticGainControl.isAvailable()) {
            UserDataHelper.setUseAGC(!UserDataHelper.isUseAGC());
            mTVUseAGC.setChecked(UserDataHelper.isUseAGC());

            listContainer.invalidate();
        } else {
            Utils.showToast(getActivity(), R.string.agc_not_available);
        }
    }

    @SuppressLint("NewApi")
    @OnClick(R.id.tvUseNoiseSuppressor)
    public void onUseNoiseSuppressorClicked() {
        // Same pattern as onUseAGCClicked, applied to the noise suppressor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && NoiseSuppressor.isAvailable()) {
            UserDataHelper.setUseNoiseSuppressor(!UserDataHelper.isUseNoiseSuppressor());
            mTVUseNoiseSuppressor.setChecked(UserDataHelper.isUseNoiseSuppressor());

            listContainer.invalidate();
        }  else {
            Utils.showToast(getActivity(), R.string.noise_suppressor_not_available);
        }
    }

    @SuppressLint("NewApi")
    @OnClick(R.id.tvUseACE)
    public void onUseACEClicked() {
        // Same pattern as onUseAGCClicked, applied to the echo canceler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && AcousticEchoCanceler.isAvailable()) {
            UserDataHelper.setUseAEC(!UserDataHelper.isUseAEC());
            mTVUseAEC.setChecked(UserDataHelper.isUseAEC());

            listContainer.invalidate();
        } else {
            Utils.showToast(getActivity(), R.string.aec_not_available);
        }
    }

    @OnClick(R.id.ctvFlicRecording)
    public void onFlicRecordingClicked() {
        // Starts the Flic grab flow once the manager is initialized. onActivityResult completes a
        // grab from the result it receives. If the Flic app is missing, the marketing site URL
        // from resources is opened instead.
        try {
            FlicManager.getInstance(getActivity(), new FlicManagerInitializedCallback() {
                @Override
                public void onInitialized(FlicManager manager) {
                    manager.initiateGrabButton(getActivity());
                }
            });
        } catch (FlicAppNotInstalledException err) {
            Utils.openbrowser(getString(R.string.url_gridconnect_marketing_site), getActivity());
        }
    }

    @OnClick(R.id.fm_settings_default_settings)
    public void onDefaultSettingsClicked() {
        Utils.showDialog(getActivity(), R.string.default_settings, R.string.defailt_settings_confirmation,
                R.string.yes, R.string.cancel, new Utils.VPDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Utils.setDefaultConfig rewrites the stored settings, then initData
                        // reloads every control from storage. An IOException is only printed, and
                        // initData still runs with whatever is stored.
                        try {
                            Utils.setDefaultConfig();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        initData();

                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @OnClick(R.id.fm_settings_tv_exit)
    public void onExitClick() {
        Utils.showDialog(getActivity(), R.string.exit_app_title, R.string.exit_app_message,
                R.string.ok,R.string.cancel, new Utils.VPDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unmuting before exit sends the Online status and a Grid state broadcast
                        // with mute off as the last update.
                        setMute(false);

                        Utils.exitApp(SettingsFragment.this.getActivity());
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @OnClick(R.id.tv_select_tone)
    public void onSelectToneClicked() {
        startActivity(new Intent(getActivity(), SelectToneActivity.class));
    }

    @OnClick(R.id.fm_setting_tv_ongoing_notification)
    public void onOngoingNotificationClicked() {
        UserDataHelper.setNeedToStickNotification(!UserDataHelper.needToStickNotification());
        mTvOnGoingNotification.setChecked(UserDataHelper.needToStickNotification());
        // NotificationHelper.onNotificationStickChanged is called only after the new flag value
        // has been stored.
        NotificationHelper.getInstance().onNotificationStickChanged();
        listContainer.invalidate();
    }

    @OnClick(R.id.fm_setting_tv_boost_bluetooth_record_volume)
    public void onBoostBluetoothRecordVolumeClicked() {
        // Same toggle pattern as onBoostRecordChange, applied to the Bluetooth record boost. The
        // value label text is refreshed too.
        UserDataHelper.setNeedToBoostBluetoothRecordVolume(!UserDataHelper.isNeedToBoostBluetoothRecordVolume());
        mTVBoostBTRecordVolume.setChecked(UserDataHelper.isNeedToBoostBluetoothRecordVolume());
        mTvBoostBluetoothRecordVolumeValue.setEnabled(mTVBoostBTRecordVolume.isChecked());
        mTvBoostBluetoothRecordVolumeValue.setText(getString(R.string.boostValue) + " " +
                UserDataHelper.getBoostBluetoothRecordValue());

        mTvBoostBluetoothRecordVolumeValue.setTextColor(mTVBoostBTRecordVolume.isChecked()?
                Color.BLACK:Color.GRAY);

        listContainer.invalidate();
    }

    @OnClick(R.id.fm_settings_tv_open_bluetooth_app)
    public void onOpenBluetoothAppClicked() {
        try {
            // Looks up the launch intent of another installed app by its package name. A null
            // intent and any exception both end in the same not-installed toast.
            Intent intent = Utils.getIntentToOpenOtherApplication(mParentActivity,
                    "com.example.bluetoothpair");
            if (intent != null) {
                startActivity(intent);
            } else {
                Utils.showToast(mParentActivity, R.string.bluetooth_manager_not_installed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(mParentActivity, R.string.bluetooth_manager_not_installed);
        }
    }

    private void doClearMessage() {
        // Shows a progress indicator, deletes conversations on a background thread through
        // Utils.deleteConversation, then hides the progress and shows a toast on the main thread.
        Utils.displayProgress(mParentActivity, R.string.clearing);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Utils.deleteConversation(getActivity(), -1, 0);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // If the fragment was detached while the delete ran, mParentActivity is null and
                // this step, including dismissing the progress, is skipped.
                if (mParentActivity != null) {
                    Utils.dismissProgress(mParentActivity);
                    Utils.showToast(mParentActivity, R.string.clear_all_conversation_done);
                }
            }
        }.execute();
    }

    @OnClick(R.id.ctv_show_whos_talking)
    public void onShowWhosTalkingIsClicked() {
        // Flips the Remember flag and reads it back for the check mark. The key and the false
        // default must match those in initData.
        Remember.putBoolean("show_whos_talking", !Remember.getBoolean("show_whos_talking", false));
        mCtvShowWhosTalking.setChecked(Remember.getBoolean("show_whos_talking", false));
        listContainer.invalidate();
    }

    @OnClick(R.id.ctv_quick_ptt_to_turn_screen_on)
    public void onQuickPttToTurnScreenOnIsClicked() {
        Remember.putBoolean("quick_ptt_to_turn_screen_on", !Remember.getBoolean("quick_ptt_to_turn_screen_on", false));
        mCtvQuickPttToTurnSceenOn.setChecked(Remember.getBoolean("quick_ptt_to_turn_screen_on", false));
        listContainer.invalidate();
    }

    @OnClick(R.id.fm_setting_tv_mute)
    public void onMuteClicked() {
        // Logs the current state under TAG, then toggles it through setMute.
        VPLog.getInstance().logDefault(TAG, "User is clicking mute. Current:" + UserDataHelper.isGlobalMute());
        setMute(!UserDataHelper.isGlobalMute());
    }

    /**
     * Stores the mute flag, updates the check mark, reports Busy when muted or Online otherwise,
     * and returns that status type. The Grid broadcast carries the negation of the stored mute
     * flag, so muting sends false. A debug console event records the new state.
     */
    private int setMute(boolean mute) {
        UserDataHelper.setGlobalMute(mute);
        mTvMute.setChecked(UserDataHelper.isGlobalMute());

        // Busy while muted, Online otherwise
        int status;
        if (mute) {
            status = Status.Busy.getType();
        } else {
            status = Status.Online.getType();
        }
        if (mParentActivity != null) {
            mParentActivity.updateUserStatus(status);
        }
        getContext().sendBroadcast(GridIntentFactory.getUpdateStateIntent(
                !UserDataHelper.isGlobalMute()));

        EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG",
                Utils.getFormattedLogString("S: Mute:" + UserDataHelper.isGlobalMute()), false));

        listContainer.invalidate();

        return status;
    }



    @OnClick(R.id.fm_setting_tv_button_works_with_screen_off)
    public void onButtonWorksWithScreenOffClicked() {
        // Toggles the stored flag and reads it back. initData hides this row, so the handler runs
        // only if the row is made visible.
        UserDataHelper.setButtonWorksWithScreenOff(!UserDataHelper.isButtonWorksWithScreenOff());
        mTvButtonWorksWithScreenOff.setChecked(UserDataHelper.isButtonWorksWithScreenOff());
    }

    @OnClick(R.id.fm_setting_tv_always_use_phone_mic)
    public void onAlwaysUsePhoneMicClicked() {
        // Flips the always-use-phone-mic flag and reads it back for the check mark.
        UserDataHelper.setAlwaysUsePhoneMic(!UserDataHelper.isAlwaysUsePhoneMic());
        mTvAlwaysUsePhoneMic.setChecked(UserDataHelper.isAlwaysUsePhoneMic());
        listContainer.invalidate();
    }

    @OnClick(R.id.fm_setting_tv_auto_forward)
    public void onAutoForwardPictureClicked() {
        // Turning forwarding on always goes through the email dialog: OK stores the entered
        // address and enables forwarding, while Cancel leaves it off. Turning it off is immediate
        // and keeps the stored address.
        boolean needToAutoForward = UserDataHelper.isNeedToAutoForwardPicture();
        if (!needToAutoForward) {
            ForwardToEmailDialog forwardToEmailDialog = new ForwardToEmailDialog(mParentActivity,
                    UserDataHelper.getAutoForwardPictureEmailAddress(), new ForwardToEmailDialog.OnCustomClickListener() {
                @Override
                public void onOk(Dialog dialog, String emailAddress) {
                    dialog.dismiss();

                    UserDataHelper.setAutoForwardPictureEmailAddress(emailAddress);
                    UserDataHelper.setAutoForwardPicture(true);
                    showAutoForwardPictureInformation();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            forwardToEmailDialog.show();
        } else {
            UserDataHelper.setAutoForwardPicture(false);
            showAutoForwardPictureInformation();
        }
    }

    @OnClick(R.id.fm_setting_iv_edit_email)
    public void onEditForwardEmailAddressClicked() {
        // Changes only the address. The forwarding on/off flag is left as it is.
        ForwardToEmailDialog forwardToEmailDialog = new ForwardToEmailDialog(mParentActivity,
                UserDataHelper.getAutoForwardPictureEmailAddress(), new ForwardToEmailDialog.OnCustomClickListener() {
            @Override
            public void onOk(Dialog dialog, String emailAddress) {
                dialog.dismiss();

                UserDataHelper.setAutoForwardPictureEmailAddress(emailAddress);
                showAutoForwardPictureInformation();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        forwardToEmailDialog.show();
    }

    @OnClick(R.id.fm_setting_tv_boost_bluetooth_record_volume_value)
    public void onBoostBluetoothRecordValueClicked() {
        // Same dialog as onBoostRecordChangeValue, but with type BoostBluetoothRecord and the
        // Bluetooth boost value. Both use the tag fragment_edit_name.
        FragmentManager fm = getChildFragmentManager();
        EditValueDialog editValueDialog = new EditValueDialog();
        Bundle args = new Bundle();
        args.putSerializable("com.garderio.voiceping.dialog.EditValueDialog.EXTRA_TYPE", EditValueDialog.ValueType.BoostBluetoothRecord);
        args.putFloat("com.garderio.voiceping.dialog.EditValueDialog.EXTRA_VALUE", UserDataHelper.getBoostBluetoothRecordValue());
        editValueDialog.setArguments(args);
        editValueDialog.show(fm, "fragment_edit_name");
    };
}
