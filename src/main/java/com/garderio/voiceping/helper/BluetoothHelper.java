/*
 * Tracks the Bluetooth headset connection and the SCO audio link used for push-to-talk, as a
 * lazily created singleton. Adapter changes arrive through onBluetoothStateChanged and headset
 * changes through handleBluetoothHeadsetEvent; a headset connect requests the headset profile
 * proxy, and its listener records the device type in the application and processor state, then
 * starts SCO a second later. A broadcast receiver registered in the constructor keeps scoState
 * current and treats an SCO drop, while the headset mic is in use, as a headset button press that
 * starts or stops recording. A repeating alarm drives reconnect attempts through
 * BluetoothConnectService, and phone call events pause SCO and restore it once the call ends.
 */
package com.garderio.voiceping.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.event.BluetoothHeadsetEvent;
import com.garderio.voiceping.event.BluetoothProblemEvent;
import com.garderio.voiceping.event.PTTTargetUpdateEvent;
import com.garderio.voiceping.event.PhoneCallEvent;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.services.BluetoothConnectService;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import static com.garderio.voiceping.helper.LogUtils.LOGI;
import static com.garderio.voiceping.helper.LogUtils.LOGV;

public class BluetoothHelper {
    private static final String TAG = BluetoothHelper.class.getSimpleName();

    /**
     * Extra key put on the connect intent; forceToConnectDevice sets it to false on the intent it
     * sends to BluetoothConnectService.
     */
    public static final String INTENT_KEY_NEED_TO_CHECK_TIMESTAMP = "com.garderio.voiceping.helper.BluetoothHelper.INTENT_KEY_NEED_TO_CHECK_TIMESTAMP";
    /**
     * With the 5 minute interval below, this 3,600,000 ms limit spans 12 alarm intervals; only the
     * release pair is returned by the static getters.
     */
    public static final long BLUETOOTH_RECONNECT_LIMIT_IN_MILLIS_RELEASE = 60 * 60 * 1000L; //60 mins
    public static final int BLUETOOTH_RECONNECT_INTERVAL_IN_MILLIS_RELEASE = 5 * 60 * 1000; //5 mins
    public static final long BLUETOOTH_RECONNECT_LIMIT_IN_MILLIS_DEBUG = 10 * 60 * 1000L; //10 mins
    public static final int BLUETOOTH_RECONNECT_INTERVAL_IN_MILLIS_DEBUG = 60 * 1000; //60 seconds

    /**
     * Headset profile proxy delivered asynchronously to BluetoothServiceListener, and cleared when
     * the headset disconnects or the adapter is found off.
     */
    private BluetoothHeadset mBTHeadset;
    private List<BluetoothDevice> mlistBTDevice = null;
    /**
     * Last SCO audio state, written by the SCO broadcast receiver and reset to disconnected by
     * setBluetoothDeviceNotConnected; read when a phone call starts ringing.
     */
    int scoState;
    /**
     * Last adapter state passed to onBluetoothStateChanged; -1 means no change has been reported
     * yet, and the SCO receiver treats that like STATE_ON.
     */
    int adapterState=-1;
    /**
     * SCO state captured when a call starts ringing, so SCO can be restored after the call. Its
     * initial 0 equals SCO_AUDIO_STATE_DISCONNECTED, so no restore happens until a ringing call
     * has been seen with SCO connected.
     */
    int scoStateBeforePhoneCall=0;

    /**
     * Null on hardware without Bluetooth; only checkBluetoothWhenApplicationCreated tests for
     * that, and the other methods dereference it directly.
     */
    private BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothServiceListener mBTListener = new BluetoothServiceListener();
    private static BluetoothHelper mInstance;
    private VoiceOverApplication mApplicationInstance;
    private VoiceProcessorState mVoiceProcessorState;
    private AudioManager mAudioManager;
    private AlarmManager mAlarmManager;
    /**
     * Starts BluetoothConnectService each time the reconnect alarm fires; the same object is used
     * to set and to cancel the alarm.
     */
    private PendingIntent mPendingIntent;

    /**
     * Message codes handled by BluetoothHelperHandler; 2 is not used by this class.
     */
    private Handler mHandler;
    private static final int WHAT_SET_MAX_VOLUME = 0;
    private static final int WHAT_FORCE_CONNECT_BLUETOOTH = 1;
    private static final int WHAT_RETRY_SCO = 3;
    /**
     * Wall-clock time of the last startAutoReconnectTask call, or 0 while no reconnect alarm is
     * scheduled.
     */
    private long mTimestampLastStartAutoReconnect;

    private long mLastBluetoothScoStartTimeStamp;
    private long mLastBluetoothScoStopTimeStamp;

    /**
     * Minimum gap between two stopBluetoothSco calls made through safelyStopBluetoothSco.
     */
    private static final long SAFE_BLUETOOTH_STOP_RETRY_DURATION = 2000;
    private static final long SAFE_BLUETOOTH_START_RETRY_DURATION = 15000;
    /**
     * Delay before SCO is re-enabled after an SCO drop has stopped a recording.
     */
    private static final long RECONNECT_USING_BUTTON_INTERVAL=700;
    /**
     * Delay after a phone call ends before SCO is restored, so the audio route can settle first.
     */
    private static final long ENABLE_SCO_AFTER_PHONE_INTERVAL =1500;

    /**
     * Constructed only by getInstance. Registration with EventBus makes onEvent receive
     * PhoneCallEvent posts, and watchScoState starts listening for SCO changes as soon as the
     * instance exists.
     */
    private BluetoothHelper() {
        mApplicationInstance = VoiceOverApplication.getInstance();
        mVoiceProcessorState = VoiceProcessorState.getInstance();
        mAudioManager = (AudioManager) mApplicationInstance.
                getSystemService(Context.AUDIO_SERVICE);

        mAlarmManager = (AlarmManager) mApplicationInstance.getSystemService(Context.ALARM_SERVICE);
        BluetoothConnectService.getIntentToConnectBluetoothDevice(mApplicationInstance, true);
        mPendingIntent = PendingIntent.getService(mApplicationInstance, 0, new Intent(mApplicationInstance, BluetoothConnectService.class), 0);

        mTimestampLastStartAutoReconnect = 0l;

        EventBus.getDefault().register(this);
        initHandler();
        watchScoState();
    }

    /**
     * Lazy singleton with no synchronization, so the first call is expected to happen on one
     * thread, such as the main thread.
     */
    public static BluetoothHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothHelper();
        }
        return mInstance;
    }

    /**
     * With the adapter on, this behaves as if a headset had connected, which requests the profile
     * proxy and lets the listener find any device that is already connected.
     */
    public void checkBluetoothWhenApplicationCreated() {
        if (mBTAdapter != null && mBTAdapter.isEnabled()) {
            LOGI("Bluetooth", "BluetoothHelper checkBluetoothWhenApplicationCreated bluetooth enabled");
            handleBluetoothHeadsetEvent(new BluetoothHeadsetEvent(BluetoothHeadsetEvent.BluetoothHeadsetState.CONNECTED));
        } else {
            LOGI("Bluetooth", "BluetoothHelper checkBluetoothWhenApplicationCreated bluetooth disabled");
            mBTHeadset = null;
            mlistBTDevice = null;

            if (mBTAdapter == null) {
                Utils.showToast(mApplicationInstance, "Bluetooth is not supported");
                LOGI("Bluetooth", "BluetoothHelper checkBluetoothWhenApplicationCreated Bluetooth is not supported");
            } else {
                LOGI("Bluetooth", "BluetoothHelper checkBluetoothWhenApplicationCreated Bluetooth is turned off");
            }
        }
    }

    /**
     * CONNECTED only asks for the headset proxy; all real bookkeeping happens later in
     * BluetoothServiceListener.onServiceConnected.
     */
    public void handleBluetoothHeadsetEvent(BluetoothHeadsetEvent event) {
        BluetoothHeadsetEvent.BluetoothHeadsetState state = event.getState();
        switch (state) {
            case CONNECTED: {
                mBTAdapter.getProfileProxy(mApplicationInstance, mBTListener, BluetoothProfile.HEADSET);
                break;
            }

            case DISCONNECTED: {
                // Read before setBluetoothDeviceNotConnected overwrites it, so the log below still
                // sees the device type that was connected.
                int previousState = mApplicationInstance.getConnectedBT();
                mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
                // Runs before the state reset because safelyStopBluetoothSco only stops SCO while
                // the headset is still flagged as the recording input.
                safelyStopBluetoothSco();
                setBluetoothDeviceNotConnected();

                // An ongoing recording is cut off so it does not continue on a route that has gone
                // away.
                VoicePingProcessor vp = VoiceOverApplication.getVoicePingProcessor();
                if (vp.isRecording()) {
                    vp.stopRecording(StopRecordingTrigger.BLUETOOTH_DISCONNECTED);
                }

                // Notifies listeners that the push-to-talk target may have changed now that no
                // headset is attached.
                EventBus.getDefault().post(new PTTTargetUpdateEvent());

                if (previousState != -1) {
                    LOGI("Bluetooth", "BluetoothHelper handleBluetoothHeadsetEvent DISCONNECTED need to auto reconnect");
                } else {
                    LOGI("Bluetooth", "BluetoothHelper handleBluetoothHeadsetEvent DISCONNECTED NO need to auto reconnect");
                }

                safelyStopBluetoothSco();

                // Lets the player re-evaluate its speaker routing after the headset is gone.
                VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().onSpeakerModeChanged();
                break;
            }
        }
    }

    /**
     * STATE_ON tries to connect at once and also schedules periodic retries; STATE_OFF cancels the
     * retries and clears the connected device state. Other states only update adapterState.
     */
    public void onBluetoothStateChanged(int state) {
        adapterState=state;
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                forceToConnectDevice();
                startAutoReconnectTask();
                break;

            case BluetoothAdapter.STATE_OFF:
                stopAutoReconnectTask();
                setBluetoothDeviceNotConnected();
                break;
        }
    }

    /**
     * Asks BluetoothConnectService to connect a device now; the extra set to false is passed along
     * with the request.
     */
    public void forceToConnectDevice() {
        LOGI("Bluetooth", "BluetoothHelper forceToConnectDevice");
        Intent intent = BluetoothConnectService.getIntentToConnectBluetoothDevice(mApplicationInstance, false);
        intent.putExtra(BluetoothHelper.INTENT_KEY_NEED_TO_CHECK_TIMESTAMP, false);
        Utils.safelyStartService(VoiceOverApplication.getContext(), intent);
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return mBTAdapter.getBondedDevices();
    }

    /**
     * Cancels any existing alarm first so that only one repeating reconnect alarm is ever
     * scheduled. With the 300,000 ms interval the first attempt fires 5 minutes after the call,
     * then every 5 minutes, waking the device if needed. The stored start time uses the wall
     * clock, while the alarm uses elapsed realtime.
     */
    public void startAutoReconnectTask() {
        int interval = getBluetoothAutoReconnectInterval();
        LOGI("Bluetooth", "BluetoothHelper startAutoReconnectTask call stop first");
        stopAutoReconnectTask();
        mTimestampLastStartAutoReconnect = System.currentTimeMillis();
        LOGI("Bluetooth", "BluetoothHelper startAutoReconnectTask start new alarm");
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, mPendingIntent);
    }

    /**
     * Clears the start timestamp to 0 so getLastStartAutoReconnectTimestamp reports that no
     * reconnect cycle is running.
     */
    public void stopAutoReconnectTask() {
        LOGI("Bluetooth", "BluetoothHelper stopAutoReconnectTask");
        mTimestampLastStartAutoReconnect = 0l;
        mAlarmManager.cancel(mPendingIntent);
    }

    public long getLastStartAutoReconnectTimestamp() {
        return mTimestampLastStartAutoReconnect;
    }

    public static long getBluetoothAutoReconnectLimit() {
        return BLUETOOTH_RECONNECT_LIMIT_IN_MILLIS_RELEASE;
    }

    public static int getBluetoothAutoReconnectInterval() {
        return BLUETOOTH_RECONNECT_INTERVAL_IN_MILLIS_RELEASE;
    }

    /**
     * Cancels the reconnect alarm and drops any pending delayed volume, connect or SCO retry
     * messages before unsubscribing from EventBus.
     */
    public void destroy() {
        LOGI("Bluetooth", "BluetoothHelper destroy");
        stopAutoReconnectTask();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delegates the disconnect to BluetoothConnectService through an explicit service intent.
     */
    public void disconnectConnectedBluetoothDevice() {
        LOGI("BluetoothDis", "BluetoothHelper disconnectConnectedBluetoothDevice");
        Intent intent = BluetoothConnectService.getIntentToDisconnectBluettoothDevice(mApplicationInstance);
        mApplicationInstance.startService(intent);
    }

    private void initHandler() {
        mHandler = new BluetoothHelperHandler(this);
    }

    /**
     * Recreates the handler if it is missing, so delayed work can always be queued.
     */
    private void sendHandlerEmptyMessageDelayed(int what, long delayInMillis) {
        if (mHandler == null) {
            initHandler();
        }

        mHandler.sendEmptyMessageDelayed(what, delayInMillis);
    }

    /**
     * Runs delayed work for the helper on the looper of the thread that created it, holding the
     * helper only through a weak reference so the handler does not keep the helper alive.
     */
    private static class BluetoothHelperHandler extends Handler {
        private final WeakReference<BluetoothHelper> mHelper;

        public BluetoothHelperHandler(BluetoothHelper helper) {
            mHelper = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BluetoothHelper helper = mHelper.get();
            switch (msg.what) {
                case WHAT_SET_MAX_VOLUME:
                    helper.setMaxVolumeWhenBluetoothConnected();
                    break;

                case WHAT_FORCE_CONNECT_BLUETOOTH:
                    LOGI("Bluetooth", "BluetoothHelper refreshBluetoothConnection forceToConnectDevice");
                    helper.forceToConnectDevice();
                    break;

                // Second chance after a phone call: if SCO has still not come back five seconds
                // after the restore attempt, SCO mode is requested again using the current
                // auto-connect setting.
                case WHAT_RETRY_SCO:
                    VPLog.getInstance().logDefault(TAG, "Rechecking sco state after phone call. SCO state:" + helper.getScoState());
                    if (helper.getScoState() == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                        helper.enableScoMode(helper.isEnableAutoConnectSco());
                    }
                    break;
            }
        }
    }

    /**
     * Only for the Delking PTT device type: music is raised to its maximum, and both the SCO
     * stream and the voice call stream are set to the SCO stream's maximum. It runs 10 seconds
     * after that device connects.
     */
    private void setMaxVolumeWhenBluetoothConnected() {
        if (mApplicationInstance.getConnectedBT() == Constants.BLUETOOTH_DEVICE_DELKING_PTT) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) mApplicationInstance.getSystemService(Context.AUDIO_SERVICE);
            }
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            LOGI("Bluetooth", "BluetoothHelper BluetoothServiceListener onServiceConnected set STREAM_MUSIC to: " + maxVolume);
            int maxVolumeBluetooth = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
            mAudioManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, maxVolumeBluetooth, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolumeBluetooth, 0);
            LOGI("Bluetooth", "BluetoothHelper BluetoothServiceListener onServiceConnected set STREAM_BLUETOOTH_SCO to: " + maxVolumeBluetooth);
        }
    }

    /**
     * Receives the asynchronous headset proxy requested in handleBluetoothHeadsetEvent and turns
     * it into the connection state kept by the application and VoiceProcessorState.
     */
    public class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LOGI("Bluetooth", "BluetoothHelper onServiceConnected profile: " + profile + " Headset: " + BluetoothProfile.HEADSET);

            if (BluetoothProfile.HEADSET == profile) {
                mBTHeadset = (BluetoothHeadset) proxy;
                mlistBTDevice = mBTHeadset.getConnectedDevices();
                // Only the first connected device is inspected, so its name alone decides the
                // device type and which microphone is used.
                if (mlistBTDevice != null && mlistBTDevice.size() > 0) {
                    LOGI("Bluetooth", "BluetoothHelper CONNECTED device count: " + mlistBTDevice.size());
                    // A headset is present, so the periodic reconnect alarm is no longer needed.
                    stopAutoReconnectTask();

                    mVoiceProcessorState.setIsBluetoothHeadsetConnected(true);
                    BluetoothDevice btDevice = mlistBTDevice.get(0);
                    String deviceName = btDevice.getName();
                    if (Utils.isDelkingPttDevice(deviceName)) {
                        mApplicationInstance.setConnectedBT(Constants.BLUETOOTH_DEVICE_DELKING_PTT);
                        // Volumes are raised 10 seconds later rather than at once, through the
                        // helper's handler.
                        sendHandlerEmptyMessageDelayed(WHAT_SET_MAX_VOLUME, 10000l);
                    } else {
                        mApplicationInstance.setConnectedBT(Constants.BLUETOOTH_DEVICE_OTHER);
                    }

                    VPLog.getInstance().logDefault("Bluetooth", "BluetoothHelper CONNECTED device name: " + deviceName);
                    // Devices that record through the phone's microphone do not need SCO; all
                    // others are flagged as the recording input, and SCO is started one second
                    // later.
                    if (Utils.isBluetoothDeviceUsingPhoneMic(deviceName)) {
                        LOGI("Bluetooth", "BluetoothHelper CONNECTED use phone mic");
                        mVoiceProcessorState.setIsBluetoothHeadsetConnectedForRecording(false);
                    } else {
                        LOGI("Bluetooth", "BluetoothHelper CONNECTED use bluetooth mic");
                        mVoiceProcessorState.setIsBluetoothHeadsetConnectedForRecording(true);
                        Handler handler = new Handler(Looper.myLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Checked when the delayed task runs, so a setting change within
                                // that second is honored.
                                if (isEnableAutoConnectSco()) {
                                    safelyStartBluetoothSco();
                                }
                            }
                        }, 1000);
                    }

                    EventBus.getDefault().post(new PTTTargetUpdateEvent());
                } else {
                    setBluetoothDeviceNotConnected();
                    LOGI("Bluetooth", "BluetoothHelper onServiceConnected CONNECTED device count: null");
                    EventBus.getDefault().post(new PTTTargetUpdateEvent());
                    forceToConnectDevice();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            LOGI("Bluetooth", "BluetoothHelper onServiceDisconnected profile: " + profile + "Headset: " + BluetoothProfile.HEADSET);

            // Only the headset profile is tracked, so other profiles leave the cached proxy and
            // device list alone.
            if (BluetoothProfile.HEADSET == profile) {
                mBTHeadset = null;
                mlistBTDevice = null;
            }
        }
    }

    /**
     * Resets the device type, both headset flags and the cached SCO state together, then refreshes
     * the player's speaker routing. Clearing the recording flag also makes later
     * safelyStopBluetoothSco calls skip.
     */
    private void setBluetoothDeviceNotConnected() {
        mApplicationInstance.setConnectedBT(Constants.BLUETOOTH_DEVICE_NOT_CONNECTED);
        mVoiceProcessorState.setIsBluetoothHeadsetConnected(false);
        mVoiceProcessorState.setIsBluetoothHeadsetConnectedForRecording(false);
        scoState=AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
        VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().onSpeakerModeChanged();
    }



    /**
     * Stops SCO only when it is on, the headset is the recording input, and at least 2000 ms have
     * passed since the last stop. For example, a stop at time t blocks another at t+1500 but
     * allows one at t+2500. The timestamp starts at 0, so the first stop is never throttled.
     * Returns whether stopBluetoothSco was actually called.
     */
    public boolean safelyStopBluetoothSco() {
        boolean isCalled;
        if (mAudioManager.isBluetoothScoOn()&&mVoiceProcessorState.isBluetoothHeadsetConnectedForRecording()&&(System.currentTimeMillis() - mLastBluetoothScoStopTimeStamp) > SAFE_BLUETOOTH_STOP_RETRY_DURATION) {
            mAudioManager.stopBluetoothSco();
            mLastBluetoothScoStopTimeStamp = System.currentTimeMillis();
            isCalled = true;
            VPLog.getInstance().logDefault(TAG, "stopBluetoothSco is called");
        } else {
            isCalled = false;
            LOGV(TAG,"AW_Bluetooth stopBluetoothSco is NOT called");
        }

        return isCalled;
    }

    /**
     * Unlike the stop path this has no time guard. Speakerphone is switched off first so audio can
     * move to the headset, and any exception from the audio manager is swallowed, giving false.
     */
    public boolean safelyStartBluetoothSco() {
        boolean isCalled;
        try {
            LOGV(TAG,"startBluetoothSco is calling");
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.startBluetoothSco();
            mLastBluetoothScoStartTimeStamp = System.currentTimeMillis();
            VPLog.getInstance().logDefault(TAG, "startBluetoothSco is called");
            isCalled = true;
        } catch (Exception e) {
            LOGV(TAG,"AW_Bluetooth startBluetoothSco is NOT called");
            isCalled = false;
        }
        return isCalled;
    }

    /**
     * SCO is enabled only when it is requested and some device type is recorded as connected.
     * During a phone call nothing is changed at all, not even the audio mode, so the call keeps
     * the audio route. In every other case SCO is stopped and the player mode goes back to normal.
     */
    public void enableScoMode(boolean isEnable) {
        boolean isBluetoothAvailable = isEnable && mApplicationInstance.getConnectedBT() != Constants.BLUETOOTH_DEVICE_NOT_CONNECTED;

        if (isBluetoothAvailable) {
            if (PhoneCallHelper.getInstance().havingPhoneCall()) {
                VPLog.getInstance().logDefault(TAG, "SCO is NOT enabled, because phone is being used");
            } else {
                safelyStartBluetoothSco();
                Player.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else {
            safelyStopBluetoothSco();
            Player.setMode(AudioManager.MODE_NORMAL);
        }
    }
    /**
     * The receiver is registered on the application context and never unregistered here, so it
     * stays active for the life of the process. A missing state extra is stored as -1, which
     * matches SCO_AUDIO_STATE_ERROR.
     */
    private void watchScoState(){
        IntentFilter filter=new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        VoiceOverApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scoState=intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,-1);
                switch (scoState){
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        LOGV(TAG,"SCO state is error");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        VPLog.getInstance().logDefault(TAG,"SCO state is connected");
                        // Posted sticky so subscribers that register later still learn that SCO is
                        // up.
                        EventBus.getDefault().postSticky(new BluetoothHeadsetEvent(BluetoothHeadsetEvent.ScoState.CONNECTED));
                        VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().onSpeakerModeChanged();
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        VPLog.getInstance().logDefault(TAG,"SCO state is disconnected. Grid:" + UserDataHelper.isGridSignedIn());

                        VoicePingProcessor voicePingProcessor = VoiceOverApplication.getVoicePingProcessor();
                        // An SCO drop is only acted on when the headset is the recording input;
                        // otherwise it is just logged.
                        if(mVoiceProcessorState!=null&&mVoiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {

                            if (isEnableAutoConnectSco()) {

                                // On API 19 to 25 a drop is not read as a button press: the player
                                // routing is refreshed and SCO is simply re-enabled.
                                if (Build.VERSION.SDK_INT>18&&Build.VERSION.SDK_INT<26) {
                                    VPLog.getInstance().logDefault(TAG,"This OS is not supporting BT button action.");
                                    voicePingProcessor.getVoicePlayer().onSpeakerModeChanged();
                                    enableScoMode(true);
                                } else {
                                    // A drop during recording acts as a release: if the target id
                                    // is above 0, recording stops and SCO is re-enabled 700 ms
                                    // later. A target id of 0 or below changes nothing here.
                                    if (voicePingProcessor.isRecording()) {
                                        if (FavoriteModel.getPttTargetId()>0) {
                                            voicePingProcessor.stopRecording(StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
                                            voicePingProcessor.getVoicePlayer().onSpeakerModeChanged();

                                            VPLog.getInstance().logDefault(TAG, "Enable SCO after " + RECONNECT_USING_BUTTON_INTERVAL + " ms pending.");
                                            // Uses the looper of the thread running the receiver,
                                            // which for a receiver registered this way is the main
                                            // thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    enableScoMode(true);
                                                }
                                            }, RECONNECT_USING_BUTTON_INTERVAL);
                                        }
                                    } else {
                                        VPLog.getInstance().logDefault(TAG, "SCO disconnect, NOT recording. Initiate recording...");
                                        // A drop while idle acts as a press. A negative target id
                                        // only shows a toast, while 0 or more starts a recording
                                        // toward the saved target, provided the adapter is on or
                                        // has never reported a state.
                                        if (FavoriteModel.getPttTargetId() < 0) {
                                            Utils.showToast(VoiceOverApplication.getContext(), R.string.dig_bluetooth_button_unsupported);
                                        } else {
                                            if(adapterState==BluetoothAdapter.STATE_ON|| adapterState==-1) {
                                                VoiceOverApplication.getVoicePingProcessor().initiateRecording(false, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
                                            }
                                                // SCO is re-enabled even when the adapter check
                                                // above skipped starting the recording.
                                                voicePingProcessor.getVoicePlayer().onSpeakerModeChanged();
                                                VPLog.getInstance().logDefault(TAG, "Enable SCO right away");
                                                enableScoMode(true);

                                        }
                                    }
                                }
                            } else {
                                // With auto-connect off, a drop can still end an ongoing
                                // recording, but SCO is not re-enabled.
                                if (voicePingProcessor.isRecording()) {
                                    voicePingProcessor.stopRecording(StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
                                    voicePingProcessor.getVoicePlayer().onSpeakerModeChanged();
                                }
                            }
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        LOGV(TAG,"SCO state is connecting");
                        break;
                }


            }
        },filter);

    }
    public int getScoState(){
        return scoState;
    }
    /**
     * Registers the state receiver before disabling, so the receiver sees STATE_OFF and turns the
     * adapter back on.
     */
    public void restartBluetooth(){
        registerBTState();
        VPLog.getInstance().logDefault(TAG, "Attempting bluetooth restart");
        mBTAdapter.disable();
    }
    /**
     * Each call adds a new receiver; it unregisters itself the first time the adapter reports
     * STATE_OFF, then enables the adapter. If enabling throws, a sticky BluetoothProblemEvent
     * tells later subscribers about the failure.
     */
    public void registerBTState(){
        VoiceOverApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();


                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    LOGV(TAG,"BTHelper state:" + state);
                    if(state==BluetoothAdapter.STATE_OFF){
                        VoiceOverApplication.getContext().unregisterReceiver(this);
                        VPLog.getInstance().logDefault(TAG,"Enabling bluetooth...");
                        try {
                            mBTAdapter.enable();
                        }catch (Exception e){
                            VPLog.getInstance().logDefault(TAG,"Error while trying to re enable bluetooth. Exception:"+e.getMessage());
                            EventBus.getDefault().postSticky(new BluetoothProblemEvent());

                        }
                    }
                }
            }
        },new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }
    /**
     * SCO is brought up automatically when the user has given Bluetooth priority or the grid is
     * provisioned.
     */
    private boolean isEnableAutoConnectSco(){
        return UserDataHelper.isBluetoothPriority()||GridUtils.isGridProvisioned();
    }

    /**
     * Called by EventBus for each posted PhoneCallEvent. Ringing stores the current SCO state.
     * While a call is active SCO is turned off. When no call is active, SCO is restored only if it
     * was connected when the call rang and a device is still recorded as connected: after 1500 ms
     * SCO mode is requested again, then rechecked 5000 ms later through WHAT_RETRY_SCO.
     */
    public void onEvent(PhoneCallEvent phoneCallEvent){
        if(phoneCallEvent!=null) {
            LOGV(TAG,"PhoneCallEvent: "+phoneCallEvent.getState()+ " scoState:"+scoState);
            if(phoneCallEvent.getState().equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //User receive the call
                scoStateBeforePhoneCall =scoState;
            }
            if (PhoneCallHelper.getInstance().havingPhoneCall()) {
                enableScoMode(false);
            }else{

                if(scoStateBeforePhoneCall ==AudioManager.SCO_AUDIO_STATE_CONNECTED&& mApplicationInstance.getConnectedBT() != Constants.BLUETOOTH_DEVICE_NOT_CONNECTED){
                    // Posted to the main looper so the delayed restore runs there whatever thread
                    // delivered the event.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VPLog.getInstance().logDefault(TAG,"Attempt to enable sco:"+isEnableAutoConnectSco());
                            enableScoMode(isEnableAutoConnectSco());
                            sendHandlerEmptyMessageDelayed(WHAT_RETRY_SCO, 5000l);
                        }
                    }, ENABLE_SCO_AFTER_PHONE_INTERVAL);
                }else{
                    VPLog.getInstance().logDefault(TAG,"Attempt to enable sco is terminated, because prevState is: "+ scoStateBeforePhoneCall);
                }

            }
        }

    }


}
