/*
 * Runs as a sticky Android service that owns the app's VoicePingProcessor for its lifetime and
 * routes EventBus events into it. onCreate registers the service on the bus and registers
 * broadcast receivers. When Grid Connect is installed, it also registers four content observers
 * and may rejoin the last Grid talkgroup; onDestroy reverses these steps and tears down the
 * processor, sound player and Bluetooth helper. Push-to-talk events start and stop recordings, and
 * a self-rescheduling handler message drives a repeating connection test. A Grid PTT start event
 * is replayed into the processor frame by frame until the next Grid PTT event arrives. Clients in
 * the same process reach the service and its processor through LocalBinder.
 */
package com.garderio.voiceping.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.DefaultChannelEvent;
import com.garderio.voiceping.event.DownloadOfflineChannelMessageEvent;
import com.garderio.voiceping.event.EarphoneEvent;
import com.garderio.voiceping.event.NewRecordEvent;
import com.garderio.voiceping.event.OnRetryEvent;
import com.garderio.voiceping.event.PTTIntentEvent;
import com.garderio.voiceping.event.PhoneCallEvent;
import com.garderio.voiceping.event.ProcessorModeChangedEvent;
import com.garderio.voiceping.event.ReplayEvent;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.event.TestEvent;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.grid.GridAuthObserver;
import com.garderio.voiceping.grid.GridDataManager;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridPttObserver;
import com.garderio.voiceping.grid.GridTalkgroupObserver;
import com.garderio.voiceping.grid.GridUserInfoObserver;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.grid.event.GridIncomingAlertEvent;
import com.garderio.voiceping.grid.event.GridIncomingPttEvent;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.locationtracking.LocationTrackingManager;
import com.garderio.voiceping.locationtracking.LocationUtil;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.receiver.ScreenStateReceiver;
import com.garderio.voiceping.receiver.TestEventReceiver;
import com.garderio.voiceping.receiver.WiredHeadsetReceiver;
import com.garderio.voiceping.receiver.WsConnectTimeoutReceiver;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.widget.VPProgressWheel;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.util.Timer;

/**
 * Sticky service that hosts the VoicePing processor, listens for app events on the EventBus,
 * registers the headset, screen state and web socket timeout receivers and observes Grid content.
 */
public class VoicePingServices extends Service {
    /**
     * Intent extra key; when it is true and no sticky notification is wanted, onStartCommand tells
     * NotificationHelper that the start came after boot completion.
     */
    public static String INTENT_KEY_START_FROM_BOOT_COMPLETED =
            "com.garderio.voiceping.services.VoicePingService.INTENT_KEY_START_FROM_BOOT_COMPLETED";

    private static final String TAG = VoicePingServices.class.getSimpleName();
    /**
     * The what value of handler messages that trigger one test run; mHandler matches on it, and
     * both STOP_TEST and onDestroy remove pending ones.
     */
    private static final int ID_TEST_INTERVAL = 22;
    /**
     * Taken from the application in onCreate rather than created here; onDestroy calls destroy on
     * it.
     */
    VoicePingProcessor voiceProcessor;
    /**
     * Used as the timer for each test recording: its completion callback ends the recording and
     * schedules the next run.
     */
    VPProgressWheel progressWheel;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    boolean isServiceAlive;
    private WiredHeadsetReceiver wiredHeadsetReceiver = new WiredHeadsetReceiver();
    private IntentFilter wiredHeadsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private IntentFilter mWsConnectTimeoutIntentFilter;
    private WsConnectTimeoutReceiver mWsConnectTimeoutReceiver;

    private ScreenStateReceiver mScreenStateReceiver = new ScreenStateReceiver();

    /**
     * Created in onCreate on the service's main thread. The Grid observers deliver their callbacks
     * through it, and the dummy audio runnable is posted to it.
     */
    private Handler mWorkerHandler;

    private Timer mTimer;
    private GridTalkgroupObserver mGridTalkgroupObserver;
    private GridAuthObserver mGridAuthObserver;
    private GridPttObserver mGridPttObserver;
    private GridUserInfoObserver mGridUserInfoObserver;

    private boolean mIsScheduledForClearingPage;
    private Handler mClearPageHandler;

    /**
     * Non-null only while a Grid replay loop is active; the runnable reposts itself only while
     * this field is set, so clearing it ends the loop.
     */
    private Runnable mDummyAudioMessageRunner;

    private IBinder binder;

    /**
     * Flipped by each TRIGGERED event, so odd-numbered triggers start a recording and
     * even-numbered ones stop it; PRESSED and RELEASED events leave it unchanged.
     */
    private boolean isTriggerRecord = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the one LocalBinder made in onCreate, so every bound client gets the same
        // instance.
        return binder;
    }

    /**
     * Initialization logic for launching the VoicePing service goes here
     */
    @Override
    public void onCreate() {
        super.onCreate();
        VPLog.getInstance().logDefault(TAG, "Created");
        isServiceAlive = true;

        binder = new LocalBinder();
        // Each public onEvent(X) method below is subscribed for events of type X; onDestroy
        // unregisters so the bus stops delivering to a destroyed service.
        EventBus.getDefault().register(this);
        NotificationHelper.getInstance().updateService(this);

        VoiceOverApplication.getInstance();
        voiceProcessor = VoiceOverApplication.getVoicePingProcessor();
        progressWheel = new VPProgressWheel(this, null);

        registerReceiver(wiredHeadsetReceiver, wiredHeadsetIntentFilter);
        registerScreenStateReceiver();
        registerWsConnectTimeoutReceiver();
        startService(new Intent(this, DeleteFileService.class));

        mWorkerHandler = new Handler();
        mTimer = new Timer();
        // Reset on every creation so the flag only reflects a manual exit made after this start.
        Remember.putBoolean("is_exit_manually", false);

        // All four observers are built even when Grid Connect is absent, so the fields are never
        // null when onDestroy unregisters them.
        mGridAuthObserver = new GridAuthObserver(mWorkerHandler,getApplicationContext());
        mGridPttObserver = new GridPttObserver(mWorkerHandler,getApplicationContext());
        mGridTalkgroupObserver = new GridTalkgroupObserver(mWorkerHandler,getApplicationContext());
        mGridUserInfoObserver = new GridUserInfoObserver(mWorkerHandler, getApplicationContext());
        if (GridUtils.isGridConnectInstalled()) {
            // The true argument also delivers changes under any descendant URI; callbacks run
            // through mWorkerHandler.
            getContentResolver().registerContentObserver(GridAuthObserver.CONTENT_URI,true,mGridAuthObserver);
            getContentResolver().registerContentObserver(GridPttObserver.CONTENT_URI,true,mGridPttObserver);
            getContentResolver().registerContentObserver(GridTalkgroupObserver.CONTENT_URI,true,mGridTalkgroupObserver);
            getContentResolver().registerContentObserver(GridUserInfoObserver.CONTENT_URI,true,mGridUserInfoObserver);

            String lastJoinedGroupId = UserDataHelper.getLastJoinedGroupId();
            if (lastJoinedGroupId != null) {
                // make sure the channel is grid-enabled
                Channel channel = GridDataManager.getInstance().getChannelFromGridId(lastJoinedGroupId);
                if (channel != null && channel.isGridEnabled()) {
                    // A join broadcast goes out only for a known, grid-enabled, unmuted channel; a
                    // missing id, unknown channel or muted channel sends nothing.
                    if (!UserDataHelper.isChannelMuted(channel.getId())) {
                        sendBroadcast(GridIntentFactory.getJoinTalkgroupIntent(lastJoinedGroupId));
                    }
                }
            }
        }

        // Initialize location tracking if it is enabled.
        if (LocationUtil.isEnabled()) {
            LocationTrackingManager.getInstance().initIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: the bus is unregistered before the processor is destroyed, so no
        // event reaches a destroyed processor.
        super.onDestroy();
        isServiceAlive = false;
        EventBus.getDefault().unregister(this);
        voiceProcessor.destroy();
        NotificationSoundPlayer.getInstance().destroy();
        BluetoothHelper.getInstance().destroy();
        unregisterReceiver(wiredHeadsetReceiver);
        unregisterScreenStateReceiver();
        unRegisterWsConnectTimeoutReceiver();
        // Cancels any Grid replay so its runnable stops calling the processor after destruction.
        stopDummyAudio();
        // Drops any pending test run so mHandler does not fire a RUN_TEST after the service is
        // gone.
        mHandler.removeMessages(ID_TEST_INTERVAL);
        progressWheel.stop();

        mTimer.cancel();

        getContentResolver().unregisterContentObserver(mGridAuthObserver);
        getContentResolver().unregisterContentObserver(mGridPttObserver);
        getContentResolver().unregisterContentObserver(mGridTalkgroupObserver);
        getContentResolver().unregisterContentObserver(mGridUserInfoObserver);

        // if location tracking is enabled, stop it here.
        if (LocationUtil.isEnabled()) {
            LocationTrackingManager.getInstance().stopTracking();
        }

        LogUtils.LOGV(TAG, "Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a sticky notification, update the notification state when started after boot
        if (!UserDataHelper.needToStickNotification()) {
            // The null check is needed because a START_STICKY restart by the system delivers a
            // null intent.
            if (intent != null && intent.getBooleanExtra(INTENT_KEY_START_FROM_BOOT_COMPLETED, false)) {
                NotificationHelper.getInstance().onBootCompleted();
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    public void onEvent(EarphoneEvent earphoneEvent) {
        voiceProcessor.processEarPhone(earphoneEvent);

        // The key's default is the current composed page id; the id is then used to read a
        // per-page flag, e.g. id 42 reads "favorite_has_page42".
        long favoriteHasPageId = Remember.getLong("favorite_has_page_id", UserDataHelper.getPageComposedId());
        if (VoiceOverApplication.getBooleanResource(R.bool.clear_page_when_ptt) || Remember.getBoolean("favorite_has_page" + favoriteHasPageId, false)) {
            // Removing before posting restarts the countdown: earphone events at 0 s and 3 s clear
            // the page once, at 8 s (5 * 1000L = 5000 ms after the last).
            Utils.removeCallbackOnBackgroundThread(Utils.sClearPageRunnable);
            Utils.runOnDefaultBackgroundThread(Utils.sClearPageRunnable, 5 * 1000L);
        } else {
            VPLog.getInstance().logDefault(TAG, "no page from: " + FavoriteModel.getPttTargetId());
        }
    }

    public void onEvent(PTTIntentEvent event) {
        switch (event.type) {
            // Starts a recording to the current favorite PTT target, then broadcasts the red LED
            // on action.
            case PRESSED:
                voiceProcessor.initiateRecording(false, FavoriteModel.getPttTargetId(),
                        FavoriteModel.getPttTargetChannelType(), RecordingTrigger.PHONE_SIDE_BUTTON);

                Intent turnRedOn = new Intent("com.dfl.redled.on");
                sendBroadcast(turnRedOn);
                break;

            case RELEASED:
                // On a quick press, with the preference set, the app is brought forward before the
                // recording is stopped.
                if (Utils.isPttQuickPress() && Remember.getBoolean("quick_ptt_to_turn_screen_on", false)) {
                    Utils.bringToForegroundNoMatterWhat();
                }
                voiceProcessor.stopRecording(StopRecordingTrigger.PHONE_SIDE_BUTTON);

                // The LED off broadcast is sent only when Utils.isInricoDevice() returns true.
                if (Utils.isInricoDevice()) {
                    Intent i = new Intent("com.dfl.redled.off");
                    sendBroadcast(i);
                }
                break;

            case TRIGGERED:
                isTriggerRecord = !isTriggerRecord;
                if (isTriggerRecord) {
                    voiceProcessor.initiateRecording(false, FavoriteModel.getPttTargetId(),
                            FavoriteModel.getPttTargetChannelType(), RecordingTrigger.PHONE_SIDE_BUTTON);

                    Intent i = new Intent("com.dfl.redled.on");
                    sendBroadcast(i);
                } else {
                    if (Utils.isPttQuickPress() && Remember.getBoolean("quick_ptt_to_turn_screen_on", false)) {
                        Utils.bringToForegroundNoMatterWhat();
                    }
                    voiceProcessor.stopRecording(StopRecordingTrigger.PHONE_SIDE_BUTTON);

                    if (Utils.isInricoDevice()) {
                        Intent i = new Intent("com.dfl.redled.off");
                        sendBroadcast(i);
                    }
                }
                break;
        }
    }

    public void onEvent(TestEvent testEvent) {
        // Read once per event; the onComplete closure captures this call's interval, so a setting
        // change applies from the next RUN_TEST.
        long interval = UserDataHelper.getRecordTestInterval();
        long duration = UserDataHelper.getRecordTestDuration();
        Intent action = new Intent(this, TestEventReceiver.class);
        PendingIntent.getBroadcast(this, 1005, action, 0);
        switch (testEvent.mType) {
            case START_TEST:
                // The first run comes interval milliseconds after START_TEST, e.g. 10000 gives a
                // first run after 10 s.
                mHandler.sendEmptyMessageDelayed(ID_TEST_INTERVAL, interval);
                break;

            case STOP_TEST:
                UserDataHelper.stopTest();
                // Removing the pending message prevents future runs; a recording already in
                // progress still ends through the wheel callback, which reschedules only while
                // UserDataHelper.isStartedTest() returns true.
                mHandler.removeMessages(ID_TEST_INTERVAL);
                break;

            case RUN_TEST:
                // getTestDuration() is compared with the wall clock, so it acts as an end time in
                // milliseconds; once passed, STOP_TEST is dispatched directly instead of
                // recording.
                if (System.currentTimeMillis() > UserDataHelper.getTestDuration()) {
                    TestEvent endTest = new TestEvent();
                    endTest.mType = TestEvent.Type.STOP_TEST;
                    onEvent(endTest);
                } else {
                    //open test
                    voiceProcessor.setRecordingTrigger(RecordingTrigger.CONNECTION_TEST);
                    // Test recordings go from the user's own id to the configured test target as a
                    // private-channel message.
                    voiceProcessor.startRecording(UserDataHelper.getUserId(), UserDataHelper.getUserTarget(), ChannelType.Private_type.getType(), true, true);
                    // Counts each test send.
                    UserDataHelper.increaseSend();
                    // Each test recording lasts duration milliseconds and is ended by the wheel's
                    // callback with the TESTING_ONLY trigger; the next run follows interval
                    // milliseconds later. Stopping the wheel first turns it back to progress 0.
                    progressWheel.stop();
                    progressWheel.start(duration, new VPProgressWheel.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            voiceProcessor.stopRecording(StopRecordingTrigger.TESTING_ONLY);
                            if (UserDataHelper.isStartedTest()) {
                                mHandler.sendEmptyMessageDelayed(ID_TEST_INTERVAL, interval);
                            }
                        }
                    });

                }
                break;
        }
    }

    public void onEvent(UnauthorizedEvent event) {
        // Asks the system to stop this service, which leads to the onDestroy teardown.
        stopSelf();
    }

    public void onEvent(ChangePTTTargetEvent event) {
        if (voiceProcessor != null) {
            voiceProcessor.onChangePttTargetEvent(event);
        }
    }

    public void onEvent(OnRetryEvent event) {
        if (voiceProcessor != null) {
            // Resending happens only while connected. Content type 1 resends a text record; any
            // other type resends an audio message. When not connected, the event is only logged
            // and nothing here retries later.
            boolean isConnected = voiceProcessor.isConnected();
            if (isConnected) {
                LogUtils.LOGI("Retry", "VoicePingService OnRetryEvent connected, try resending");
                if (event.getContentType() == 1) {
                    voiceProcessor.handleSendOfflineTextMessage(event.getRecordModel());
                } else {
                    voiceProcessor.sendOfflineMessage(event.getMessage());
                }
                // Posted after the resend so listeners can refresh their record lists.
                EventBus.getDefault().post(new NewRecordEvent(NewRecordEvent.IS_FROM_RESEND_MESSAGE));
            } else {
                LogUtils.LOGI("Retry", "VoicePingService OnRetryEvent not connected, do nothing");
            }
        } else {
            LogUtils.LOGI("Retry", "VoicePingService OnRetryEvent voiceProcessor null");
        }
    }

    public void onEvent(ProcessorModeChangedEvent event) {
    }

    public void onEvent(ReplayEvent event) {
        if (voiceProcessor != null) {
            voiceProcessor.handleReplayEvent();
        }
    }

    public void onEvent(PhoneCallEvent event) {
        String state = event.getState();
        if (voiceProcessor != null) {
            voiceProcessor.onPhoneCallStateChanged(state);
        }
    }

    public void onEvent(SpeakerModeEvent event) {
        if (voiceProcessor != null) {
            // Only ACTION_CHANGE_SPEAKER_MODE is acted on; other actions are ignored.
            if (event.getAction() == SpeakerModeEvent.ACTION_CHANGE_SPEAKER_MODE) {
                voiceProcessor.switchSpeakerMode(true, false);
            }
        }
    }

    public void onEvent(DefaultChannelEvent event) {
        if (voiceProcessor != null) {
            voiceProcessor.onDefaultChannelEvent();
        }
    }

    public void onEvent(DownloadOfflineChannelMessageEvent event) {
        // Failed downloads are ignored.
        if (event.isSuccess() && voiceProcessor != null) {
            voiceProcessor.onFinishDownloadGroupOfflineMessage(event);
        }
    }

    // entry point for Grid messages
    public void onEvent(GridIncomingPttEvent event) {
        if (event == null || voiceProcessor == null) return;

        // Any earlier replay is stopped before the new signal is processed, so at most one replay
        // runnable is ever active.
        stopDummyAudio();
        voiceProcessor.processMessage(event.getSignalMessage());

        // A listening event starts replaying its audio message; any other event saves that message
        // through SaveRecordHelper instead.
        if (event.isListening()) {
            VPLog.getInstance().logDefault(TAG, "Grid: start message");
            startDummyAudio(event);
        } else {
            VPLog.getInstance().logDefault(TAG,"Grid: stop message");
            SaveRecordHelper.getInstance().saveMessage(event.getAudioMessage(), new byte[1], true,true,null,false);
        }
    }

    private void startDummyAudio(GridIncomingPttEvent event) {
        // Final so the anonymous runnable can capture it; the same message object is fed to the
        // processor on every tick.
        final com.garderio.voiceping.model.Message dummyGridMessage = event.getAudioMessage();

        // Feeds the processor one call per MILLISECOND_PER_FRAME milliseconds, so a 1000 ms
        // listening period yields about 1000 / MILLISECOND_PER_FRAME calls.
        mDummyAudioMessageRunner = new Runnable() {
            @Override
            public void run() {
                voiceProcessor.processMessage(dummyGridMessage);

                if (mDummyAudioMessageRunner != null) {
                    // post again
                    mWorkerHandler.postDelayed(mDummyAudioMessageRunner, AudioParams.MILLISECOND_PER_FRAME);
                }
            }
        };

        // initial delay
        mWorkerHandler.postDelayed(mDummyAudioMessageRunner, AudioParams.MILLISECOND_PER_FRAME);
    }


    private void stopDummyAudio() {
        if (mDummyAudioMessageRunner != null) {
            // Removing the callback cancels the pending post; nulling the field also stops a run
            // already executing from reposting, since run() checks it before posting again.
            mWorkerHandler.removeCallbacks(mDummyAudioMessageRunner);
            mDummyAudioMessageRunner = null;
        }
    }


    public void onEvent(GridIncomingAlertEvent event) {
        if (event == null || voiceProcessor == null) return;

        // The alert payload is unpacked into a Message and handed to the processor like any
        // incoming message.
        com.garderio.voiceping.model.Message message = MessageHelper.getInstance().unpackMessage(event.getMessageData());
        VPLog.getInstance().logDefault(TAG, "Grid: process alert: " + message.toStringWithType());
        voiceProcessor.processMessage(message);
    }

    private void registerScreenStateReceiver() {
        if (mScreenStateReceiver != null) {
            LogUtils.LOGI("ScreenState", "register receiver start");
            // One receiver gets both screen on and screen off broadcasts.
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenStateReceiver, screenStateFilter);
            LogUtils.LOGI("ScreenState", "register receiver end");
        } else {
            LogUtils.LOGI("ScreenState", "ScreenStateReceiver == null");
        }
    }

    private void unregisterScreenStateReceiver() {
        if (mScreenStateReceiver != null) {
            LogUtils.LOGI("ScreenState", "unregister receiver start");
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets onDestroy continue its teardown.
                unregisterReceiver(mScreenStateReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.LOGD("ScreenState", "ScreenStateReceiver has not been registered");
            }
            LogUtils.LOGI("ScreenState", "unregister receiver end");
        } else {
            LogUtils.LOGI("ScreenState", "ScreenStateReceiver == null");
        }
    }

    private void registerWsConnectTimeoutReceiver() {
        mWsConnectTimeoutIntentFilter = new IntentFilter("com.garderio.voiceping.vp.connection.WebSocketConnection.ACTION_WEB_SOCKET_CONNECT_TIMEOUT");
        // Built and registered on each onCreate; the callback forwards the web socket connect
        // timeout broadcast to the processor when one exists.
        mWsConnectTimeoutReceiver = new WsConnectTimeoutReceiver(new WsConnectTimeoutReceiver.Callback() {
            @Override
            public void onReceive(Intent intent) {
                if (voiceProcessor != null) {
                    voiceProcessor.onConnectWebSocketTimeout();
                }
            }
        });
        registerReceiver(mWsConnectTimeoutReceiver, mWsConnectTimeoutIntentFilter);
    }

    private void unRegisterWsConnectTimeoutReceiver() {
        unregisterReceiver(mWsConnectTimeoutReceiver);
    }

    /**
     * Handed out by onBind; it gives same-process clients direct access to this service and its
     * processor.
     */
    public class LocalBinder extends Binder {
        public VoicePingServices getService() {
            return VoicePingServices.this;
        }

        public VoicePingProcessor getProcessor(){
            return voiceProcessor;
        }
    }

    /**
     * Created when the service instance is built, on the main thread. Each ID_TEST_INTERVAL
     * message becomes a RUN_TEST. With interval 10 s and duration 5 s, runs start at 10 s, end at
     * 15 s and restart at 25 s, 40 s and so on, until the test end time passes.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_TEST_INTERVAL) {
                TestEvent testEvent = new TestEvent();
                testEvent.mType = TestEvent.Type.RUN_TEST;
                onEvent(testEvent);
            }
        }
    };
}
