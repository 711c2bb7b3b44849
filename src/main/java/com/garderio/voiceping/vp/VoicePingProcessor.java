/*
 * Runs push-to-talk voice and text messaging over websocket connections to a primary router and an
 * optional secondary router. Incoming frames are decoded in onData, and processMessage dispatches
 * them by type to the voice player, the text processor, the database adapters and the event bus.
 * Outgoing frames are built by MessageHelper and written to whichever router connected last. A
 * recording runs through initiateRecording, startRecording and beginSendingAndUpdateUI, with
 * separate Grid, Bluetooth SCO, wired-headset and phone-speaker paths; stopRecording clears the
 * timers, receivers and state those paths set up. Delayed jobs run through mProcessorHandler and a
 * checking handler, and an AlarmManager alarm switches the PTT target back to a default channel
 * after a period of inactivity.
 */
package com.garderio.voiceping.vp;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.Constants;
import com.garderio.voiceping.FavoriteActivity;
import com.garderio.voiceping.InteractiveTextActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.asynctask.DownloadOfflineChannelMessageTask;
import com.garderio.voiceping.asynctask.DownloadOfflineTask;
import com.garderio.voiceping.asynctask.UpdateFavoriteTask;
import com.garderio.voiceping.audio.HeadsetStartRecordingSoundPlayer;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.event.DownloadOfflineChannelMessageEvent;
import com.garderio.voiceping.event.EarphoneEvent;
import com.garderio.voiceping.event.NewRecordEvent;
import com.garderio.voiceping.event.ProcessorDebugStateEvent;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.grid.GridDataManager;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.helper.TimingLogHelper;
import com.garderio.voiceping.helper.UpdateContactListHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.helper.VibrationHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.ConnStatus;
import com.garderio.voiceping.model.Conversation;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.PrivateUnsentMessage;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.receiver.CustomPttPhoneReceiver;
import com.garderio.voiceping.receiver.DefaultChannelReceiver;
import com.garderio.voiceping.receiver.PhoneStateReceiver;
import com.garderio.voiceping.services.BackgroundSoundPlayer;
import com.garderio.voiceping.vp.connection.ConnectionAdapter;
import com.garderio.voiceping.vp.connection.ConnectionCallback;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.garderio.voiceping.vp.constant.MessageType;
import com.garderio.voiceping.vp.constant.ProcessorMode;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.vp.tts.TextToSpeechWorker;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VoicePingProcessor implements Processor, ConnectionCallback {

    private static final String TAG = VoicePingProcessor.class.getSimpleName();

    /**
     * Delay after initiateRecording before DISABLE_GLOBAL_MUTE_IF_NEED clears global mute.
     * stopRecording removes that pending message, so a press shorter than 3000 ms leaves global
     * mute untouched, while holding for 3000 ms or more turns it off.
     */
    private static final int MIN_PTT_DURATION_TO_DISABLE_GLOBAL_MUTE = 3000;

    /**
     * Period of checkingRunnable, which re-posts itself every 1000 ms to ask the player for
     * abnormal conversations.
     */
    private static final int CHECK_INTERVAL = 1000;
    /**
     * Codes for the what field of mProcessorHandler messages. Each value must stay distinct,
     * because removeMessages and the switch in initProcessorHandler both match on it;
     * DELAYED_STOP_RECORDING below belongs to the same set.
     */
    private static final int CHECK_EARPHONE_START_TALKING = 1;
    private static final int START_RECORDING_AFTER_PLAYING_START_SOUND = 3;
    private static final int PLAY_STOP_RECORDING_TONE_IF_NEED = 4;
    private static final int INCREASE_PTT_ACTIVE_TIME_DURING_GRID_RECORDING = 5;
    private static final int STOP_RECORDING_BT_SCO_TOO_LONG = 6;
    private static final int DISABLE_GLOBAL_MUTE_IF_NEED = 7;
    /**
     * Delay that stopRecording(trigger) adds when a Bluetooth headset is recording and the trigger
     * isn't the Bluetooth button itself.
     */
    private static final int DELAY_STOP_RECORDING_FOR_BLUETOOTH_IN_MILIS = 200;
    /**
     * Window in which a repeated Bluetooth button press (action 9) is rejected. A press 800 ms
     * after the last accepted one is dropped; one 1200 ms after it is accepted.
     */
    private static final long SPAM_TIME_IN_MILISECONDS = 1000;
    private static final int DELAYED_STOP_RECORDING = 8;
    private static final int DELAY_AFTER_INACTIVE_IN_MILLIS = 400;
    /**
     * Stream type number passed to AudioManager volume calls for the Bluetooth SCO stream;
     * setVolumeForSpeakerMode reads its maximum and sets it to half or full.
     */
    public static final int STREAM_BLUETOOTH_SCO = 6;

    /**
     * How long initiateRecording waits for SCO audio before STOP_RECORDING_BT_SCO_TOO_LONG fires:
     * 3000 ms below Android O and 10000 ms from O on. beginSendingAndUpdateUI and stopRecording
     * both remove the pending timeout.
     */
    private static final int BLUETOOTH_SCO_TIMEOUT = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 3000 : 10000;
    /**
     * Static, so the static setLastPTTActiveTime can update it from the text watcher and
     * notifyStateChange without an instance. Every update also asks VoiceProcessorState to refresh
     * its idle state.
     */
    private static long lastPTTActiveTime = 0;
    /**
     * Time of the connection state before the latest one. logConnectionState shifts it,
     * getLastConnectedTimestamp exposes it, and the constructor resets it to 0.
     */
    private static long sPrevConnectionTimestamp;

    private Context mContext;
    /**
     * Down and up times of the tap-to-talk action 6; checkToShowToastIfMessageIsTooShort subtracts
     * them.
     */
    private long mActionDownTimeStamp;
    private long mActionUpTimeStamp;
    /**
     * Number of consecutive too-short toasts shown. It is capped at five and reset by a press
     * longer than one second.
     */
    private int mToastCount = 0;
    /**
     * Time of the last accepted Bluetooth button press (action 9). Starting at -1 makes the first
     * delta larger than the spam window, so the first press always passes.
     */
    private long lastAcceptedSideButtonAction = -1;

    /**
     * Set only in beginSendingAndUpdateUI, when a start-talking frame has actually been sent.
     */
    private long lastSuccessfulPTT;
    /**
     * Set in initiateRecording; the stop-tone handler measures the recording length from it.
     */
    private long lastInitiateRecording;

    /**
     * Most recent StartTalking frame from any sender. startRecording compares its
     * lastReceivingTime with the present time to refuse a recording that would collide with
     * someone who has just started talking to the same target.
     */
    private Message lastStartTalkingMessage;

    private VoiceProcessorState voiceProcessorState;
    /**
     * Both are created at field initialization, before the constructor body runs. destroy sets
     * them to null, which is why most methods check them for null before use.
     */
    private VoiceSender voiceSender = new VoiceSender(this);
    private VoicePlayer voicePlayer = new VoicePlayer(this, this, this);
    private TextMessageProcessor mTextMessageProcessor;
    private NotificationSoundPlayer mNotificationSoundPlayer;
    private VibrationHelper mVibrationHelper;
    /**
     * Source of the current recording and of the last stop. getMaxRecordingTime, the stop-tone
     * choice, the ACTIVITY_STOPPED filter and the Bluetooth guard in canSendMessage all read them.
     */
    private RecordingTrigger recordingTrigger;
    private StopRecordingTrigger stopRecordingTrigger;
    private DBRecordAdapter mDBRecordAdapter;
    private AudioManager mAudioManager;
    /**
     * Registered only while a recording waits for SCO audio in initiateRecording, and unregistered
     * in stopRecording, where a try/catch covers a receiver that was never registered.
     */
    private BluetoothAudioStateBroadcastReceiver mBluetoothAudioStateBroadcastReceiver;
    private IntentFilter mBluetoothAudioStateIntentFilter;

    private UpdateContactListHelper mUpdateContactListHelper;

    /**
     * Target of the recording in progress. Only the non-Grid path of initiateRecording writes
     * these, and stopRecording puts them into its STOP_RECORD event.
     */
    private int lastPTTChannelType;
    private int lastPTTTargetId;
    /**
     * Alarm and broadcast intent that switch back to the default channel.
     * scheduleChangeToDefaultChannel arms them and cancelDefaultChannelChangingTimer cancels them;
     * both are created in initDefaultChannelAlarmManager.
     */
    private AlarmManager mDefaultChannleAlarmManager;
    private PendingIntent mDefaultChannelPendingIntent;
    /**
     * Number of SCO attempts that went straight from connecting to disconnected. The second such
     * failure restarts Bluetooth and resets the count to 0.
     */
    private int mBluetoothScoFailedCount;

    private DBChannelAdapter mDBChannelAdapter;
    private DBUserAdapter mDBUserAdapter;
    private DBFavoriteAdapter mDBFavoriteAdapter;

    /**
     * Labels and times of the previous and current connection states, kept by logConnectionState
     * for the debug event.
     */
    private String mPrevConnectionState;
    private String mCurrentConnectionState;
    private long mCurrentConnectionTimestamp;

    /**
     * Set at the end of each completed stopRecording. canSendMessage refuses a Bluetooth start
     * within 2000 ms of it when the last stop came from the maximum duration.
     */
    private long lastStopRecordingTimeStamp;

    private BackgroundSoundPlayer backgroundSoundPlayer;
    private DefaultChannelReceiver defaultChannelReceiver;

    public VoicePingProcessor() {
        VPLog.getInstance().logDefault(TAG, "connecting from constructor");
        // Connects the primary router straight away; connection callbacks come back through this
        // object's ConnectionCallback methods.
        connect(); // web socket connection

        // Each new processor resets the state from VoiceProcessorState.getInstance() to idle and
        // ad-hoc mode.
        voiceProcessorState = VoiceProcessorState.getInstance();
        voiceProcessorState.setProcessorState(ProcessorState.STATE_IDLE);
        voiceProcessorState.setProcessorMode(ProcessorMode.MODE_AD_HOC);
        mContext = VoiceOverApplication.getInstance();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mBluetoothAudioStateBroadcastReceiver = new BluetoothAudioStateBroadcastReceiver();
        // Matches only SCO audio state updates; the receiver isn't registered here but in
        // initiateRecording.
        mBluetoothAudioStateIntentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        // Starts the once-a-second abnormal conversation check, which destroy removes.
        checkingHandler.post(checkingRunnable);
        mTextMessageProcessor = new TextMessageProcessor(this);

        mDBRecordAdapter = new DBRecordAdapter(mContext);
        mNotificationSoundPlayer = NotificationSoundPlayer.getInstance();
        mVibrationHelper = VibrationHelper.getInstance();

        S3Processor.getInstance();

        // Must run before anything posts to mProcessorHandler, because the handler is created only
        // by this call.
        initProcessorHandler();
        initDefaultChannelAlarmManager();

        // Connection logging fields start empty, so the first logConnectionState reports an empty
        // previous state at time 0.
        mBluetoothScoFailedCount = 0;
        mPrevConnectionState = "";
        sPrevConnectionTimestamp = 0;
        mCurrentConnectionState = "";
        mCurrentConnectionTimestamp = 0;

        // Calling UpdateContact, schedule only when it is Internal build
        mUpdateContactListHelper = UpdateContactListHelper.getInstance();
        // A boolean resource decides whether the periodic contact list update is scheduled.
        boolean shouldScheduleUpdateContact = mContext.getResources().getBoolean(R.bool.schedule_update_contact_list);

        if (shouldScheduleUpdateContact) {
            VPLog.getInstance().logDefault("UpdateContact", "schedule alarm manager");
            mUpdateContactListHelper.scheduleUpdateContactList();
        } else {
            VPLog.getInstance().logDefault("UpdateContact", "not Internal build, do not schedule alarm manager");
        }
        mDBChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getContext());
        mDBUserAdapter = new DBUserAdapter(VoiceOverApplication.getContext());
        mDBFavoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getContext());

        backgroundSoundPlayer = new BackgroundSoundPlayer();

        defaultChannelReceiver = new DefaultChannelReceiver();
        // Registered for the lifetime of the processor; destroy unregisters it inside a try/catch.
        mContext.registerReceiver(defaultChannelReceiver, DefaultChannelReceiver.getIntentFilter());

        HeadsetStartRecordingSoundPlayer.INSTANCE.initialize();
    }

    /**
     * Time at which the last start-talking frame went out, as set by beginSendingAndUpdateUI.
     */
    public long getLastSuccessfulPTT() {
        return lastSuccessfulPTT;
    }

    /**
     * Subscribes a PhoneStateReceiver to signal strength changes, and does nothing when the
     * telephony service is unavailable.
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) VoiceOverApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(new PhoneStateReceiver(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Notify UI when Voice state is changed. Process can trigger from
     * {@link VoiceSender} or {@link VoicePlayer}
     *
     * @param event
     */
    public static void notifyStateChange(VoiceEvent event) {
        // A null event is ignored. For PLAY_AUDIO and STOP_AUDIO, a broadcast with a fixed action
        // string goes out before the event is posted on the bus; other states are only posted.
        if (event != null) {
            if (event.getVoiceState() == VoiceEvent.VoiceState.PLAY_AUDIO) {
                Log.d(TAG, "playing audio. turn green on");
                final Intent intent = new Intent("com.dfl.greenled.on");
                VoiceOverApplication.getContext().sendBroadcast(intent);
            } else if (event.getVoiceState() == VoiceEvent.VoiceState.STOP_AUDIO) {
                Log.d(TAG, "playing audio. turn green off");
                final Intent intent = new Intent("com.dfl.greenled.off");
                VoiceOverApplication.getContext().sendBroadcast(intent);
            }
            LogUtils.LOGV(TAG, "notifyStateChange state:" + event.getVoiceState());
            EventBus.getDefault().post(event);

            // only update lastActiveTime of ptt target when audio of the ptt target starts playing
            if (event.getVoiceState() == VoiceEvent.VoiceState.PLAY_AUDIO) {
                // The check is against the current PTT target, so audio playing for some other
                // target doesn't count as activity.
                if (VoicePlayer.isSameWithPTTTarget(event.getChannelType(), event.getTarget())) {
                    setLastPTTActiveTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Sets the processor idle before the player stops, so state readers see idle even if the
     * player call fails; isRemoveMessage is passed straight to the player.
     */
    public void stopPlayingMessage(boolean isRemoveMessage) {
        VPLog.getInstance().logDefault("Pause", "VoicePingProcessor stopPlayingMessage isRemove: " + isRemoveMessage);
        voiceProcessorState.setProcessorState(ProcessorState.STATE_IDLE);
        if (voicePlayer != null) {
            voicePlayer.stopPlayingMessage(isRemoveMessage);
        }
    }

    /**
     * Same pattern as stopPlayingMessage, but the player is told that the stop came from a phone
     * call.
     */
    private void interruptByPhoneCall() {
        VPLog.getInstance().logDefault("PhoneCall", "Processor interruptByPhoneCall");
        voiceProcessorState.setProcessorState(ProcessorState.STATE_IDLE);
        if (voicePlayer != null) {
            voicePlayer.interruptByPhoneCall();
        }
    }

    /**
     * Sets the processor idle, then lets the player handle a pause the user asked for; nothing
     * happens beyond the state change if the player was destroyed.
     */
    public void interruptByUserPause() {
        voiceProcessorState.setProcessorState(ProcessorState.STATE_IDLE);
        if (voicePlayer != null) {
            voicePlayer.interruptByUserPause();
        }
    }

    /**
     * Dispatches one decoded frame by its type, and ignores a null frame. lastReceivingTime is
     * stamped first because the collision check in startRecording reads it. Every type except
     * Audio falls through to the PTT-active update after the switch.
     */
    public void processMessage(Message message) {
        if (message != null) {
            message.lastReceivingTime = System.currentTimeMillis();
            MessageType type = MessageType.intToMessageType(message.messageType);
            switch (type) {
                case StartTalking:
                    if (!message.fromHistory && message.errorType == 0) { // log all incoming message regardless ptt target
                        VPLog.getInstance().logDefault(TAG, "DataUsage: StartTalking. S:" + message.senderUserId + " T:" + message.getTargetId() + " currentPTT:" + UserDataHelper.getPTTTargetComposedID());
                    }
                    // Stored before the needToBeProcessed filter, so even a filtered StartTalking
                    // frame counts in the collision check in startRecording; that check skips our
                    // own user id.
                    lastStartTalkingMessage = message;

                    // Live frames from ourselves, and live group frames whose channel isn't in the
                    // local database, are dropped here; frames from history always pass.
                    if (needToBeProcessed(message)) {
                        updateLastTalkingPersonIfNeed(message);
                        vibrateOrPlayAlertSoundWhenNewMessageComingIfNeed(message);
                        voicePlayer.startTalking(message);
                        updateRecentUserIfNeed(message);

                        User user = mDBUserAdapter.getUserbyId(message.senderUserId);
                        Channel channel = mDBChannelAdapter.getChannelById(message.receiveId);
                        // Check if users or channels are available on our local storage. If not, try refresh data
                        if (user == null || channel == null) {
                            // Refreshes the missing user or channel in the background, while the
                            // frame plays right away.
                            new UpdateFavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FavoriteModel.fromMessage(message));
                        }
                    }
                    break;
                case StopTalking:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: StopTalking. Ack:" + message.ackIds + " S:" + message.senderUserId + " receiver:" + message.receiveId + " channelType:" + message.channelType + " channelId:" + message.receiveChannelId);
                    // The player ends the conversation that matches this frame; nothing else
                    // updates here.
                    voicePlayer.stopTalking(message);
                    break;
                case Audio:
                    VPLog.getInstance().logDefault("", "DataUsage: Audio. S:" + message.senderUserId + " T:" + message.getTargetId());
                    // Returns instead of breaking, so Audio frames report standby and skip the
                    // PTT-active update at the end of the method.
                    voicePlayer.onAudioMessage(message);

                    EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_STANDBY));
                    return;
                case AckStart:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: AckStart.");
                    if (voiceSender != null) {
                        // Tells the sender that the server accepted our start for this channel id
                        // and type.
                        voiceSender.onAck(message.receiveChannelId, message.channelType);
                    }
                    LogUtils.LOGV(TAG, "AW_BothTalk ACK Start is received");
                    break;
                case ACK_START_FAIL:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: ACK_START_FAIL.");
                    // The server refused our start. The recording stops unsaved and forced, the
                    // user gets a 1000 ms vibration, an alert sound and a toast, and the sender is
                    // told. Playback then resumes only when no live message is playing: a queued
                    // conversation first, otherwise the player's fallback.
                    stopRecording(false, true, StopRecordingTrigger.ACK_FAIL);
                    VPLog.getInstance().logDefault(TAG, "Stop recording, because ACK fail");
                    VibrationHelper.getInstance().vibrateForAlertMessage(1000L);
                    NotificationSoundPlayer.getInstance().playSound(3);
                    Utils.showToast(VoiceOverApplication.getContext(), VoiceOverApplication.getStringResource(R.string.ack_fail_message), 1);
                    if (voiceSender != null) {
                        voiceSender.onAckFail();
                    }

                    if (!voicePlayer.isPlayingLiveMessage()) {
                        if (!voicePlayer.playQueuedConversationIfAny()) {
                            voicePlayer.stopRecordAndPlayBiggestId();
                        }
                    } else {
                        VPLog.getInstance().logDefault(TAG, "VOICE_PLAY from resuming failed ACK");
                    }
                    break;
                case DuplicateLogin:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: DuplicateLogin.");
                    Utils.showDebugToast(VoiceOverApplication.getContext(), "duplicate login");
                    // A duplicate login reported just after our own login doesn't log out, so the
                    // new session survives; the logout notification is shown in both cases.
                    if (!Utils.justLogin()) {
                        Utils.logout(mContext);
                    }
                    NotificationHelper.getInstance().showLogoutNotification();
                    break;

                case Update_channel:
                case Delete_channel:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: Update_channel/Delete_channel.");
                    // Channel changes trigger a contact sync when needed; user changes are only
                    // logged.
                    JobManager.getInstance().syncContactsIfNeed();
                    break;
                case Update_user:
                case Delete_user:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: Update_user/Delete_user.");
                    break;

                case Offline_message: {
                    VPLog.getInstance().logDefault(TAG, "DataUsage: Offline_message. " + message.offlineMessage);
                    // The payload may be a JSON array of OfflineModel or a single object. The
                    // array form is tried first; if it throws, the single object is appended to
                    // the still-empty list, and if that fails too, vm stays empty and only the
                    // first error is logged.
                    Type listType = new TypeToken<List<OfflineModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<OfflineModel> vm = new ArrayList<>();
                    try {
                        vm = gson.fromJson(message.offlineMessage, listType);
                    } catch (Exception e) {
                        try {
                            OfflineModel offlineModel = gson.fromJson(message.offlineMessage, OfflineModel.class);
                            vm.add(offlineModel);
                        } catch (Exception e2) {
                            VPLog.getInstance().logDefault(TAG, e.getMessage());
                        }
                    }
                    if (VoiceOverApplication.getBooleanResource(R.bool.enable_download_offline_message)) {
                        // Runs only when the build resource enables offline downloads. On success,
                        // the downloaded ids go back as a JSON array ack, the unread state and
                        // recent list refresh, a waiting record may auto-play, and alert messages
                        // go to PageAlertProcessor.
                        new DownloadOfflineTask(message, new com.garderio.voiceping.asynctask.Callback() {
                            @Override
                            public void onFinish(boolean result, int target, int channelType, List<String> listDowloadedMessageId) {
                                if (result) {
                                    // need to ack successfully downloaded ids
                                    Gson gson = new Gson();
                                    String autoReplay = gson.toJson(listDowloadedMessageId);
                                    VPLog.getInstance().logDefault(TAG, "autoReplay DownloadOfflineTask onFinish payload: " + autoReplay);
                                    sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, autoReplay);
                                    VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, target, channelType, false);
                                    VoicePingProcessor.notifyStateChange(voiceEvent);
                                    VPLog.getInstance().logDefault(TAG, "vp_partial processMessage DownloadOfflineTask finish, notify update Recent");
                                    RecentUserManager.getInstance().notifyRefreshRecent();
                                    // Plays the first auto-play record only when the processor is
                                    // neither recording nor playing.
                                    autoPlayIfNeed();
                                    if (mDBRecordAdapter.hasAlertMessage()) {
                                        VPLog.getInstance().logDefault(TAG, "vp_paging processMessage DownloadOfflineTask onFinish has alert message");
                                        PageAlertProcessor.getInstance().handleAlertOfflineMessage();
                                    } else {
                                        VPLog.getInstance().logDefault(TAG, "vp_paging processMessage DownloadOfflineTask onFinish no alert message");
                                    }
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vm);
                    }
                    break;
                }
                case AckEnd:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: AckEnd. Id:" + message.ackIds);

                    // Queued incoming conversations can play now that the server has closed our
                    // talk.
                    voicePlayer.playQueuedConversationIfAny();
                    LogUtils.LOGV(TAG, "Processor state:" + voiceProcessorState.getProcessorState());
                    // If ACK END is caught, force stop live recording.
                    if (voiceProcessorState.isRecording() || voiceProcessorState.isPreparingToRecord()) {
                        VPLog.getInstance().logDefault(TAG, "Unlimited recording detected and caught by server. Local do auto stop recording.");
                        stopRecording(StopRecordingTrigger.ACK_END);
                    }
                    // Called after the forced stop above, so the sender gets the end ack with
                    // recording already stopped.
                    voiceSender.onAckEnd(message.ackIds);
                    break;

                case delivered_message:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: delivered_message.");
                    VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage delivered");
                    // ackIds is either a JSON array of ids (a bucket) or a single id. Send step 3
                    // is written unless the record already has step 4, which read_message sets, so
                    // a late delivery never moves a read record back.
                    if (message.ackIds != null && !message.ackIds.isEmpty()) {
                        VPLog.getInstance().logDefault(TAG, " testing delivered ack id " + message.ackIds);
                        try {
                            DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
                            if (message.ackIds.startsWith("[")) { // It's a bucket
                                Type slistType = new TypeToken<List<String>>() {
                                }.getType();
                                Gson g = new Gson();
                                List<String> listDelivery = g.fromJson(message.ackIds, slistType);
                                // Only the bucket form notifies voiceSender for each id; the
                                // single-id form updates only the database.
                                for (String s : listDelivery) {
                                    voiceSender.onDeliveredMessage(s);
                                    RecordModel record_model = dbRecordAdapter.getRecordbyId(s);
                                    if (record_model != null && record_model.getSendStep() != 4) {
                                        record_model.setSendStep(3);
                                        dbRecordAdapter.updateRecord(record_model);
                                        VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage delivered update");
                                    }
                                }
                            } else {
                                RecordModel record_model = dbRecordAdapter.getRecordbyId(message.ackIds);
                                if (record_model != null && record_model.getSendStep() != 4) {
                                    record_model.setSendStep(3);
                                    dbRecordAdapter.updateRecord(record_model);
                                    VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage delivered update");
                                }
                            }
                            // Posted whether or not any record changed, so list screens refresh.
                            EventBus.getDefault().post(new NewRecordEvent(null));
                        } catch (Exception e) {
                            // Parse and database failures are reported and swallowed, so the frame
                            // still reaches the PTT-active update below.
                            Utils.notifyException(e, "VoicePingProcessor processmessage delivered_message Exception: " + e.toString() + " with message: " + e.getMessage());
                        }
                    }
                    break;

                case read_message:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: read_message.");
                    VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage read: " + message.ackIds);
                    // Marks one record read (step 4) unless it is missing or already at step 4;
                    // screens are notified only when something changed.
                    if (message.ackIds != null && !message.ackIds.isEmpty()) {
                        DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
                        RecordModel record_model = dbRecordAdapter.getRecordbyId(message.ackIds);
                        if (record_model != null && record_model.getSendStep() != 4) {
                            record_model.setSendStep(4);
                            dbRecordAdapter.updateRecord(record_model);
                            EventBus.getDefault().post(new NewRecordEvent(null));
                            VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage read update and notify");
                        } else {
                            VPLog.getInstance().logDefault("ImageRead", "VoicePingProcessor processMessage read null or read alr");
                        }
                    }
                    break;

                case Status:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: unspecified usage from server: Status");
                    break;
                case Text:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: Text.");
                    VPLog.getInstance().logDefault("textMessage", "Receive text: " + message.toStringWithType());
                    // Text frames update the last talking person and alert like live voice, then
                    // go to the text processor.
                    updateLastTalkingPersonIfNeed(message);
                    vibrateOrPlayAlertSoundWhenNewMessageComingIfNeed(message);
                    if (mTextMessageProcessor != null) {
                        mTextMessageProcessor.onReceiveTextMessage(message);
                    }
                    break;
                case ack_text:// when receiver ack to sender
                    VPLog.getInstance().logDefault(TAG, "DataUsage: ack_text.");
                    VPLog.getInstance().logDefault("TextMessage", "ack_text: " + message.ackIds);
                    if (mTextMessageProcessor != null) {
                        mTextMessageProcessor.onReceiveAckText(message);
                    }
                    break;
                case interactive_text: {
                    // content is JSON that carries a message id. Live frames are saved first; then
                    // the interactive text screen opens with that id, and the frame plays as a new
                    // conversation. FLAG_ACTIVITY_NEW_TASK is required to start an activity from
                    // the application context.
                    Gson gson = new Gson();
                    TextMessageIdentification tmi =
                            gson.fromJson(message.content, TextMessageIdentification.class);
                    if (!message.fromHistory) { // skip auto-replay text message
                        SaveRecordHelper.getInstance().saveInteractiveText(message, tmi.message_id);
                    }
                    Intent interactiveTextIntent = new Intent(VoiceOverApplication.getContext(), InteractiveTextActivity.class);
                    interactiveTextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    interactiveTextIntent.putExtra("EXTRAS_MESSAGE_ID", tmi.message_id);
                    VoiceOverApplication.getInstance().startActivity(interactiveTextIntent);
                    if (voicePlayer != null) {
                        Conversation conversation = new Conversation();
                        conversation.startTalking(message);
                        voicePlayer.playConversation(conversation);
                    }
                    break;
                }
                case connection_is_clean:
                    VPLog.getInstance().logDefault(TAG, "connection test is successfull. All clean");
                    // Records a successful connection test in persistent storage.
                    Remember.putBoolean("connection_clean_statusROUTER_PRIMARY", true);
                    break;

                default:
                    VPLog.getInstance().logDefault(TAG, "DataUsage: unspecified message sent by server. Message type is: " + String.valueOf(message.messageType));
                    break;
            }
            // Any frame for the current PTT target counts as activity unless it comes from a muted
            // group; Audio frames never get here.
            if (VoicePlayer.isSameWithPTTTarget(message)) {
                if (!VoicePlayer.isFromMutedGroup(message)) {
                    setLastPTTActiveTime(System.currentTimeMillis());
                }
            }
        }
    }


    /**
     * For live frames only, records who talked last (the channel id for group frames, the sender
     * id otherwise) together with the arrival time.
     */
    private void updateLastTalkingPersonIfNeed(Message msg) {
        if (!msg.fromHistory) {
            voiceProcessorState.setLastTalkingPerson(msg.channelType, (msg.channelType == ChannelType.Group_type.getType()) ? msg.receiveChannelId : msg.senderUserId);
            voiceProcessorState.setCurrentIncomingTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * History frames never alert. StartTalking frames with contentType 1 are skipped, other
     * StartTalking frames and Text frames go on to the mute and settings checks, and all other
     * types are ignored.
     */
    private void vibrateOrPlayAlertSoundWhenNewMessageComingIfNeed(Message msg) {
        if (msg.fromHistory) {
            VPLog.getInstance().logDefault("Vibrate", "Processor vibrateOrPlayAlertSoundWhenNewMessageComingIfNeed msg from history -> return");
            return;
        }
        if (msg.messageType == MessageType.StartTalking.getType()) {
            if (msg.contentType == 1) {
                VPLog.getInstance().logDefault("Vibrate", "Processor vibrateOrPlayAlertSoundWhenNewMessageComingIfNeed msg startTalking text -> return");
            } else {
                vibrateAndPlayAfterCheckCondition(msg);
            }
        } else if (msg.messageType == MessageType.Text.getType()) {
            vibrateAndPlayAfterCheckCondition(msg);
        }
    }

    /**
     * A muted group suppresses both vibration and sound; otherwise VoiceProcessorState settings
     * decide each of them separately.
     */
    private void vibrateAndPlayAfterCheckCondition(Message msg) {
        if (msg.channelType == ChannelType.Group_type.getType() && UserDataHelper.isChannelMuted(msg.receiveChannelId)) {
            VPLog.getInstance().logDefault("Vibrate", "Processor vibrateAndPlayAfterCheckCondition group is muted -> no vibrate, no sound");
            return;
        }
        if (voiceProcessorState.needToVibrateWhenNewMessageComing()) {
            mVibrationHelper.vibrateForNewMessageComing();
            LogUtils.LOGI("Vibrate", "Processor vibrateAndPlayAfterCheckCondition msg startTalking audio need vibrate -> vibrate");
        } else {
            LogUtils.LOGI("Vibrate", "Processor vibrateAndPlayAfterCheckCondition msg startTalking audio no need vibrate -> no vibrate");
        }
        if (voiceProcessorState.needToPlayAlertSoundWhenNewMessageComing()) {
            mNotificationSoundPlayer.playSound(2);
            LogUtils.LOGI("Vibrate", "Processor vibrateAndPlayAfterCheckCondition msg startTalking audio need alert sound -> play sound");
        } else {
            LogUtils.LOGI("Vibrate", "Processor vibrateAndPlayAfterCheckCondition msg startTalking audio no need alert sound -> no play sound");
        }
    }

    /**
     * Only live frames with contentType 0 update the recent user in the notification. Nothing
     * happens when the sender isn't stored locally.
     */
    private void updateRecentUserIfNeed(Message msg) {

        // Only update receive live message
        if (msg.fromHistory) {
            return;
        }

        if (msg.contentType == 0) {
            User user = new DBUserAdapter(mContext).getUserbyId(msg.senderUserId);

            // Any type other than private is treated as a group here; channelId stays -1 and the
            // name null when the type isn't a group or the channel isn't stored.
            ChannelType channelType = (ChannelType.Private_type.getType() == msg.channelType) ? ChannelType.Private_type : ChannelType.Group_type;
            String channelName = null;
            int channelId = -1;
            if (ChannelType.Group_type.getType() == msg.channelType) {
                Channel channel = mDBChannelAdapter.getChannelById(msg.receiveChannelId);
                if (channel != null) {
                    channelName = channel.getName();
                    channelId = channel.getId();
                }
            }

            long timestamp = System.currentTimeMillis();

            if (user != null) {
                int userId = user.getId();
                String displayName = user.getDisplayName();

                NotificationHelper.RecentUserInfo recentUserInfo = new NotificationHelper.RecentUserInfo(userId, displayName, timestamp, channelType, channelId, channelName, 0, null);
                NotificationHelper.getInstance().updateRecentUser(recentUserInfo);
            }
        }
    }

    /**
     * Returns false for our own live frames and for live group frames whose channel is missing
     * locally. A live private frame from an unknown sender still passes; a placeholder User
     * holding only that id is inserted first, so later lookups find it.
     */
    private boolean needToBeProcessed(Message msg) {
        boolean needToBeProcessed = true;
        if (!msg.fromHistory) {
            if (msg.senderUserId == UserDataHelper.getUserId()) {
                VPLog.getInstance().logDefault(TAG, "Do nothing for startTalking-self-live-message");
                needToBeProcessed = false;
            } else {
                int type = msg.channelType;
                if (type == ChannelType.Group_type.getType()) {
                    Channel channel = mDBChannelAdapter.getChannelById(msg.receiveChannelId);
                    if (channel == null) {//User not in channel. Do nothing
                        VPLog.getInstance().logDefault(TAG, "User not in channel. Do nothing.");
                        needToBeProcessed = false;
                    }
                } else {
                    User user = new DBUserAdapter(mContext).getUserbyId(msg.senderUserId);
                    if (user == null) {
                        User newUser = new User();
                        newUser.setId(msg.senderUserId);
                        new DBUserAdapter(mContext).insertRecord(newUser);
                    }
                }
            }
        } //fromHistory
        return needToBeProcessed;
    }

    /**
     * Set channel destination to send voice
     */
    public void setChannelTypeAndId(int channelType, int channelId) {
        // Sets the destination on the VoiceProcessorState instance directly, without changing the
        // PTT target bookkeeping in this class.
        voiceProcessorState.setChannelTypeAndId(channelType, channelId);
    }

    /**
     * Start recording voice and sending message
     *
     * @param senderId
     * @param targetId
     * @param channelType
     * @param onlyUsePhoneMic
     * @param sendStartTalking
     */
    public void startRecording(
            final int senderId,
            final int targetId,
            final int channelType,
            boolean onlyUsePhoneMic,
            boolean sendStartTalking) {
        // Cancelling the default-channel switch and counting the press as activity happen before
        // the null guard, so they apply even after destroy has released the sender.
        VPLog.getInstance().logDefault(TAG, "AW_DefaultChannel schedule set to cancel because start recording");
        cancelDefaultChannelChangingTimer();
        setLastPTTActiveTime(System.currentTimeMillis());
        if (voiceProcessorState == null || voiceSender == null) {
            VPLog.getInstance().logDefault("Init", "voiceProcessorState: " + (voiceProcessorState == null ? "null" : "not null") + " voiceSender: " + (voiceSender == null ? "null" : "not null"));
            return;
        }
        VPLog.getInstance().logDefault(TAG, "StartRecording state: " + voiceProcessorState.getProcessorState());
        // A second call while already recording changes nothing.
        if (voiceProcessorState.getProcessorState() == ProcessorState.STATE_RECORDING) {
            // already recording, nothing to do
        } else {
            // setting recorder
            voiceProcessorState.setPTTTarget(targetId, channelType);

            // Double check if the current channel is busy by listening non-live message.
            if (lastStartTalkingMessage != null) {
                if (lastStartTalkingMessage.senderUserId != UserDataHelper.getUserId()) {
                    if (VoicePlayer.isSameWithPTTTarget(lastStartTalkingMessage)) {
                        long deltaLastReceiveTime = System.currentTimeMillis() - lastStartTalkingMessage.lastReceivingTime;
                        // Collision guard: if another user's StartTalking for this same target
                        // arrived 500 ms ago or less, the recording is dropped. A frame received
                        // at 10000 with a press at 10400 gives 400 and aborts; a press at 10600
                        // gives 600 and continues.
                        if (deltaLastReceiveTime <= 500) {
                            VPLog.getInstance().logDefault(TAG, "NOT continue recording, because received message from: " + lastStartTalkingMessage.senderUserId + " delta:" + deltaLastReceiveTime);
                            Utils.notifyErrorSending();
                            stopRecording(false, true, StopRecordingTrigger.LATE_SENDING);
                            return;
                        } else {
                            VPLog.getInstance().logDefault(TAG, "Last startTalking is from:" + lastStartTalkingMessage.senderUserId + " delta:" + deltaLastReceiveTime);
                        }
                    } else {
                        VPLog.getInstance().logDefault(TAG, "Not double checked, as it is not same PTT target");
                    }
                }
            }

            // SCO is started before the check below, because that check reads the SCO state.
            if (voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
                BluetoothHelper.getInstance().safelyStartBluetoothSco();
            }

            // When Bluetooth is used, sending starts once the SCO audio state is connected.
            if (!voiceProcessorState.isBluetoothHeadsetConnectedForRecording()
                    || (BluetoothHelper.getInstance().getScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                // Runs at once for non-Bluetooth recording, or below Android O when SCO is already
                // connected. Below O, the SCO receiver calls it later if SCO connects while the
                // recording is still preparing.
                beginSendingAndUpdateUI(targetId, channelType);
            }

            // Updates the recent list timestamp for this target off the main thread.
            Utils.runOnDefaultBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    RecentUserManager.getInstance().updateTimestamp(targetId, channelType);
                }
            });

            // History playback always stops for a recording. Live playback stops only when it is
            // for a different target, so the same conversation keeps playing while we answer.
            if (voicePlayer.isPlayingHistoryMessage()) {
                VPLog.getInstance().logDefault(TAG, "AW_Player stop playing history message, because is currently recording a message");
                stopPlayingMessage(true);
            } else if (voicePlayer.isPlayingLiveMessage()) {
                // Compare by channel type and target rather than sender, since a group message has a different sender
                if (!voicePlayer.isPlayingSameMessageTarget(targetId, channelType)) {
                    VPLog.getInstance().logDefault(TAG, "AW_Player stop playing live message, because is currently recording a message that has different channel target");
                    stopPlayingMessage(false);
                } else {
                    VPLog.getInstance().logDefault(TAG, "AW_Player is NOT stopping playing live message, because it is currently playing live message from the same target");
                }
            }
            // Local m4a playback stops in every case, even when live playback continues.
            voicePlayer.stopPlayingM4a();
            voiceProcessorState.setCurrentOutgoingTimestamp(System.currentTimeMillis());
            // Talking to a group unmutes it locally.
            if (channelType == ChannelType.Group_type.getType()) {
                UserDataHelper.setMuteChannel(targetId, false);
                LogUtils.LOGV(TAG, "AW_EasyMute Channel:" + targetId + " become not muted");
            }
        }
    }

    /**
     * Stop recording voice and sending message
     */
    public void stopRecording(boolean isSaved, boolean isForceStop, StopRecordingTrigger stopRecordingTrigger) {

        // ACTIVITY_STOPPED is ignored while a PHONE_SIDE_BUTTON recording runs. Otherwise the
        // trigger is stored first, so the stop-tone job queued next reads it; pending handler jobs
        // are removed before the sender stops, so no delayed start, mute change or SCO timeout can
        // fire afterwards.
        if (stopRecordingTrigger == StopRecordingTrigger.ACTIVITY_STOPPED && recordingTrigger == RecordingTrigger.PHONE_SIDE_BUTTON) {
            VPLog.getInstance().logDefault(TAG, "StopRecording from ACTIVITY_STOPPED is ignored, because user possibly still hold intent-button (PHONE_SIDE_BUTTON)");
        } else {
            VPLog.getInstance().logDefault(TAG, "StopRecording. " + voiceProcessorState.getProcessorState());
            // Stored before the null guard, so the trigger is kept even when the stop ends early
            // after destroy.
            setStopRecordingTrigger(stopRecordingTrigger);

            if (voiceSender == null || voiceProcessorState == null || voicePlayer == null) {
                return;
            }

            // The tone is queued only when actually recording, not while preparing; the handler
            // reads stopRecordingTrigger and lastInitiateRecording when it runs.
            if (voiceProcessorState.isRecording()) {
                mProcessorHandler.sendEmptyMessage(PLAY_STOP_RECORDING_TONE_IF_NEED);
            }

            // Cancels the maximum-duration stop that beginSendingAndUpdateUI posted.
            checkingHandler.removeCallbacks(stopRecordingAtMaxDuration);
            mProcessorHandler.removeMessages(START_RECORDING_AFTER_PLAYING_START_SOUND);
            mProcessorHandler.removeMessages(DISABLE_GLOBAL_MUTE_IF_NEED);
            mProcessorHandler.removeMessages(STOP_RECORDING_BT_SCO_TOO_LONG);

            voiceSender.stopSending(isSaved, isForceStop);

            // Carries lastPTTTargetId and lastPTTChannelType, which only the non-Grid path of
            // initiateRecording writes.
            VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.STOP_RECORD, lastPTTTargetId, lastPTTChannelType, false);
            notifyStateChange(voiceEvent);

            // Resets the matching favorite's state to 0 off the main thread;
            // FavoriteModel.fromVoiceEvent may find no favorite, in which case nothing is written.
            Utils.runOnDefaultBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    FavoriteModel favoriteModel = FavoriteModel.fromVoiceEvent(voiceEvent);
                    if (favoriteModel != null) {
                        LogUtils.LOGV(TAG, "is on favoriteModel. Name:" + favoriteModel.getName() + " state from:" + favoriteModel.getCurrentFavoriteState());
                        favoriteModel.setCurrentFavoriteState(0);
                        mDBFavoriteAdapter.updateRecord(favoriteModel);
                    }
                }
            });

            // The state is idle before the Grid stop and the queued playback below, so both see
            // the recording as finished.
            voiceProcessorState.setProcessorState(ProcessorState.STATE_IDLE);
            processStopRecordingForGridIfNeeded();
            // Incoming conversations queued while we talked start now, unless something is already
            // playing.
            if (!voicePlayer.isPlaying()) {
                LogUtils.LOGV(TAG, "AW_BothTalk Voice state changed to idle because it is not playing any message");
                voicePlayer.playQueuedConversationIfAny();
            }
            LogUtils.LOGV(TAG, "AW_DefaultChannel schedule after finish recording");
            scheduleChangeToDefaultChannel();

            // SCO mode stays on only when the user prefers Bluetooth.
            if (!UserDataHelper.isBluetoothPriority()) {
                BluetoothHelper.getInstance().enableScoMode(false);
            }

            // Throws if the receiver was never registered, as on non-Bluetooth recordings, so the
            // error is ignored.
            try {
                mContext.unregisterReceiver(mBluetoothAudioStateBroadcastReceiver);
            } catch (Exception e) {
                // do nothing
            }

            backgroundSoundPlayer.releaseMediaPlayer();

            VPLog.getInstance().logDefault(TAG, "StopRecording process done");
            // Stamped last, so the 2000 ms Bluetooth guard in canSendMessage counts from the end
            // of a completed stop.
            lastStopRecordingTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Posts DELAYED_STOP_RECORDING; the handler then calls stopRecording(trigger), which may add
     * the Bluetooth delay again. initiateRecording removes this message, so a new press cancels a
     * pending delayed stop.
     */
    public void stopRecording(final StopRecordingTrigger stopRecordingTrigger, int delayInMilis) {
        if (mProcessorHandler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = DELAYED_STOP_RECORDING;
            msg.obj = stopRecordingTrigger;
            mProcessorHandler.sendMessageDelayed(msg, delayInMilis);
        }
    }

    /**
     * Bluetooth recordings that aren't stopped by the Bluetooth button wait 200 ms on the main
     * looper. Both paths save the recording and don't force the stop.
     */
    public void stopRecording(final StopRecordingTrigger stopRecordingTrigger) {
        if (voiceProcessorState != null &&
                voiceProcessorState.isBluetoothHeadsetConnectedForRecording()
                && stopRecordingTrigger != StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON) {
            VPLog.getInstance().logDefault(TAG, "StopRecording delayed for: " + DELAY_STOP_RECORDING_FOR_BLUETOOTH_IN_MILIS + "ms");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecording(true, false, stopRecordingTrigger);
                }
            }, DELAY_STOP_RECORDING_FOR_BLUETOOTH_IN_MILIS);
        } else {
            VPLog.getInstance().logDefault(TAG, "StopRecording immediately");
            stopRecording(true, false, stopRecordingTrigger);
        }
    }

    // Returns true when the stop was handled by Grid.
    private boolean processStopRecordingForGridIfNeeded() {
        // Only negative target ids are looked up as Grid targets. When an id resolves, an outgoing
        // PTT stop intent is broadcast and a debug line is posted.
        final int targetId = FavoriteModel.getPttTargetId();
        if (targetId < 0) {
            final int channelType = FavoriteModel.getPttTargetChannelType();
            final String id = GridDataManager.getInstance().getGridId(channelType, targetId);
            if (id != null) {
                sendBroadcast(GridIntentFactory.getOutgoingPttIntent(id, channelType == ChannelType.Group_type.getType(), false));
                EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG", Utils.getFormattedLogString("S: Stop:" + id), false));
                return true;
            }
        }

        // if reached here, it means that processing grid failed. So let's flush grid Pending messages
        mProcessorHandler.removeMessages(INCREASE_PTT_ACTIVE_TIME_DURING_GRID_RECORDING);

        return false;
    }

    /**
     * Reads the state from the shared VoiceProcessorState; this throws once that field is null,
     * which never happens after construction here.
     */
    public ProcessorState getProcessorState() {
        return voiceProcessorState.getProcessorState();
    }


    /**
     * Refused while a live message plays. An unread record that we didn't send gets receive step
     * 9, a read receipt and an unread-change event before playback. The message is then flagged as
     * history and played as a new conversation.
     */
    public void playHistoryMessage(final Message message, final boolean isForceStop, RecordModel model) {

        if (voicePlayer.isPlayingLiveMessage()) {
            VPLog.getInstance().logDefault(TAG, "playHistoryMessage terminated, currently playing live message.");
            return;
        }
        VPLog.getInstance().logDefault(TAG, "playHistoryMessage messageId: " + message.ackIds);

        // With isForceStop, current playback stops first; without it, playConversation below
        // decides how the message fits in.
        if (isForceStop) {
            if (voicePlayer.isPlaying()) {
                stopPlayingMessage(true);
                TimingLogHelper.addSplit("stopPlaying message because is force stop");
            }
        }

        if (model != null && !model.isRead()) {
            if (model.getFromUser() != UserDataHelper.getUserId()) {
                model.setReceiveStep(9);
                sendReadMessage(message.receiveChannelId, message.senderUserId, message.channelType, message.ackIds);
                DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
                dbRecordAdapter.updateRecord(model);
                EventBus.getDefault().post(getUnreadChangeVoiceEvent(message));
            }
        }
        TimingLogHelper.addSplit("event send");

        message.fromHistory = true;
        Conversation conversation = new Conversation();
        conversation.startTalking(message);
        voicePlayer.playConversation(conversation);
    }

    /**
     * Unread events for groups are keyed by channel and carry the sender; events for private chats
     * are keyed by the sender.
     */
    private VoiceEvent getUnreadChangeVoiceEvent(Message message) {
        VoiceEvent voiceEvent;
        if (message.channelType == ChannelType.Group_type.getType()) {
            voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, message.receiveChannelId, message.channelType, message.fromHistory);
            voiceEvent.setSenderId(message.senderUserId);
        } else {
            voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, message.senderUserId, message.channelType, message.fromHistory);
        }
        return voiceEvent;
    }

    /**
     * Stops any recording first, while the sender and player still exist; then it stops the
     * checking loop and releases the components. Both are set to null afterwards, so later calls
     * that check them do nothing.
     */
    public void destroy() {
        VPLog.getInstance().logDefault(TAG, "Destroying VoicePingProcessor");
        stopRecording(StopRecordingTrigger.DESTROYED);
        checkingHandler.removeCallbacks(checkingRunnable);
        if (voicePlayer != null) {
            voicePlayer.destroy();
            voicePlayer = null;
        }
        if (voiceSender != null) {
            voiceSender.destroy();
            voiceSender = null;
        }
        TextToSpeechWorker.getInstance().destroy();
        S3Processor.getInstance().onDestroy();

        mUpdateContactListHelper.onDestroy();
        VoiceOverApplication.getInstance().destroyVoicePingProcessor();

        try {
            mContext.unregisterReceiver(defaultChannelReceiver);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Resends a stored outgoing message. Both timestamps are reset and send step 6 is written;
     * then the stored payload streams through voiceSender to the channel id for groups, or to the
     * receiver id otherwise.
     */
    public void sendOfflineMessage(Message message) {
        DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(mContext);
        RecordModel recordModel = dbRecordAdapter.getRecordbyId(message.ackIds);
        if (recordModel != null) {
            long current_time = System.currentTimeMillis();
            recordModel.setLastUpdateTimestamp(current_time);//to reset the timestamp, so it will not be replayed again
            recordModel.setTimestamp(current_time);//to reset the timestamp, so it will not be replayed again
            recordModel.setSendStep(6);
            dbRecordAdapter.updateRecord(recordModel);
        }
        int recordChannelType = message.channelType;
        int recordId = message.channelType == ChannelType.Group_type.getType() ? message.receiveChannelId : message.receiveId;
        voiceSender.startSending(UserDataHelper.getUserId(), recordId, recordChannelType, 2);
        voiceSender.putOfflineData(message.payload, message.ackIds);
    }

    /**
     * Acks one received id wrapped in a one-element JSON array, the same format as the bucket acks
     * after offline downloads. A null or empty id sends nothing.
     */
    void sendDeliveredMessage(Message receivedMessage) {
        String id = receivedMessage.ackIds;
        if (id != null && !id.isEmpty()) {
            List<String> bucketKeys = new ArrayList<>();
            bucketKeys.add(id);
            Gson g = new Gson();
            String payload = g.toJson(bucketKeys);
            sendAckReceiveMessage(
                    receivedMessage.receiveChannelId,
                    receivedMessage.senderUserId,
                    receivedMessage.channelType,
                    payload);
        }
    }

    /**
     * Builds a minimal Message from a stored record so the same ack path applies: the record's
     * receiver becomes the first id of the ack and its sender the second.
     */
    void sendDeliveredMessage(RecordModel model) {
        Message message = new Message();
        message.ackIds = model.getId();
        message.receiveChannelId = model.getToUser();
        message.senderUserId = model.getFromUser();
        message.channelType = model.getType();
        sendDeliveredMessage(message);
    }

    /**
     * Called when a conversation finishes playing, and always reschedules the default-channel
     * switch. While a batch of offline messages plays, only the last item goes on. For live,
     * non-image messages, it sends a read receipt; for muted text, it stores a
     * PrivateUnsentMessage in Realm and sets the send-later flag.
     */
    @Override
    public void onStopPlaying(Conversation playingConversation) {
        scheduleChangeToDefaultChannel();
        if (playingConversation != null && playingConversation.getMessage() != null) {
            Message message = playingConversation.getMessage();
            VPLog.getInstance().logDefault(TAG, "onStopPlaying msg: " + (message == null ? "null" : " from history: " + message.fromHistory + " play next: " + message.playNext + " subsequent: " + message.needToPlaySubsequentMessage + " last item: " + message.isLastItemInList));

            if (message != null) {
                if (message.needToPlaySubsequentMessage && !message.isLastItemInList) {
                    // when playing all offline messages, should not set read step or notify record update
                    return;
                }
            }

            if (message != null && !message.fromHistory) {
                if (!RecordModel.isImageMessage(message)) {
                    if (!message.isMutedText()) {
                        sendReadMessage(message.receiveChannelId, message.senderUserId, message.channelType, message.ackIds);
                    } else {
                        PrivateUnsentMessage unsentMessage = new PrivateUnsentMessage();
                        unsentMessage.setAckId(message.ackIds);
                        unsentMessage.setSenderUserId(message.senderUserId);
                        unsentMessage.setReceiveId(message.receiveId);
                        unsentMessage.setChannelType(message.channelType);
                        unsentMessage.setContent(message.content);
                        unsentMessage.setReceiveChannelId(message.receiveChannelId);
                        Realm realm = VoiceOverApplication.getRealmInstance();
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(unsentMessage);
                        realm.commitTransaction();
                        UserDataHelper.setSendReadMessageLater(true);
                    }
                }
                EventBus.getDefault().post(new NewRecordEvent(null));
                VPLog.getInstance().logDefault("SyncText", "VoicePingProcesscor onStopPlaying sent read, post new record event, play sound. " + "Message: " + new Gson().toJson(message));

                // Text messages (contentType 1) are also marked read in the record table once
                // played.
                if (message.contentType == 1) {
                    VPLog.getInstance().logDefault("SyncText", "VoicePingProcessor onStopPlaying update unread text message");
                    new DBRecordAdapter(mContext).updateUnreadTextMessage(message.ackIds);
                }
            }
        }
    }

    /**
     * Each send helper builds a frame with MessageHelper and writes it to the active router; with
     * no adapter, the frame is dropped and nothing is queued.
     */
    @Override
    public void sendStopRecordMessage(int senderId, int receiverId, int channelType) {
        byte[] message = MessageHelper.getInstance().createStopRecordMessage(senderId, receiverId, channelType);
        if (message != null) {
            if (getActiveConnectionAdapter() != null) {
                getActiveConnectionAdapter().send(message);
                VPLog.getInstance().logDefault(TAG, "Stop ACK done");
            } else {
                VPLog.getInstance().logDefault(TAG, "Stop ACK failed, active connection NULL");
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "Stop ACK not sent, message NULL");
        }
    }

    /**
     * Builds an audio frame from the first length bytes of payload; a null frame is only logged.
     */
    @Override
    public void sendVoiceMessage(int senderId, int receiverId, int channelType, int length, byte[] payload) {
        byte[] message = MessageHelper.getInstance().createAudioMessage(senderId, receiverId, channelType, payload, length);
        if (message != null) {
            if (getActiveConnectionAdapter() != null) {
                getActiveConnectionAdapter().send(message);
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "audio message is null");
        }
    }

    /**
     * Sends our status code; updateUserStatus and onConnect call it.
     */
    @Override
    public void sendUpdateUserStatus(int userId, int statusType) {
        byte[] message = MessageHelper.getInstance().updateUserStatus(userId, statusType);
        if (message != null) {
            if (getActiveConnectionAdapter() != null) {
                getActiveConnectionAdapter().send(message);
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "user status message is null");
        }
    }

    /**
     * Acks are sent only for non-group channels with a non-empty id; group acks are logged and
     * skipped.
     */
    @Override
    public void sendAckReceiveMessage(int senderId, int receiverId, int channelType, String ackId) {
        if (!TextUtils.isEmpty(ackId) && channelType != ChannelType.Group_type.getType()) {
            if (getActiveConnectionAdapter() != null) {
                getActiveConnectionAdapter().send(MessageHelper.getInstance().createAckReceiveMessage(senderId, receiverId, channelType, ackId));
                String ackLog = "" + senderId + "_" + receiverId + "_" + channelType + "_" + ackId;
                VPLog.getInstance().logDefault(TAG, "sendAckReceiveMessage " + ackLog);
            } else {
                VPLog.getInstance().logDefault(TAG, "sendAckReceiveMessage getActiveConnectionAdapter = null");
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "sendAckReceiveMessage NOT done. ackId:" + ackId + " channelType:" + channelType);
        }
    }

    /**
     * After the start frame goes out, the target is starred as a favorite automatically.
     */
    @Override
    public void sendStartRecordMessage(int senderId, int receiverId, int channelType, long timeStamp) {
        if (getActiveConnectionAdapter() != null && MessageHelper.getInstance() != null) {
            getActiveConnectionAdapter().send(MessageHelper.getInstance().createStartRecordMessage(senderId, receiverId, channelType, timeStamp));
            VPLog.getInstance().logDefault("AutoStar", "processor sendStartRecordMessage sender: " + senderId + " receiver: " + receiverId + " channel: " + channelType);
            autoMarkAsFavorite(receiverId, channelType);
        }
    }

    /**
     * The read frame is built from to, channelType and ackId.
     */
    @Override
    public void sendReadMessage(int from, int to, int channelType, String ackId) {
        if (getActiveConnectionAdapter() != null && MessageHelper.getInstance() != null) {
            // reciever send to sender with from user id
            getActiveConnectionAdapter().send(MessageHelper.getInstance().createReadMessage(to, channelType, ackId));

        }
    }

    /**
     * Sends and deletes each pending read in order, then clears the send-later flag whatever the
     * single-item calls decided.
     */
    public void sendReadForPrivateMessages(List<PrivateUnsentMessage> unsentList) {

        for (int i = 0; i < unsentList.size(); i++) {
            PrivateUnsentMessage unsentMessage = unsentList.get(i);
            sendReadForPrivateMessages(unsentMessage);
        }
        UserDataHelper.setSendReadMessageLater(false);
    }

    /**
     * Sends the read, deletes the entry in its own Realm transaction, and clears the send-later
     * flag once Realm holds no more entries.
     */
    public void sendReadForPrivateMessages(PrivateUnsentMessage unsentMessage) {
        sendReadMessage(unsentMessage.getReceiveChannelId(), unsentMessage.getSenderUserId(), unsentMessage.getChannelType(), unsentMessage.getAckId());
        Realm realm = VoiceOverApplication.getRealmInstance();
        realm.beginTransaction();
        unsentMessage.deleteFromRealm();
        realm.commitTransaction();

        if (VoiceOverApplication.getRealmInstance().where(PrivateUnsentMessage.class).findAll().size() == 0) {
            UserDataHelper.setSendReadMessageLater(false);
        }
    }

    @Override
    public void sendConnectionMessage(int senderId) {
        if (getActiveConnectionAdapter() != null) {
            getActiveConnectionAdapter().send(MessageHelper.getInstance().createConnectMessage(senderId));
        }
    }

    @Override
    public void sendTextMessage(int senderId, int receiverId, int channelType, String content) {
        if (getActiveConnectionAdapter() != null) {
            getActiveConnectionAdapter().send(MessageHelper.getInstance().createTextMessageForSending(channelType, senderId, receiverId, content));
            VPLog.getInstance().logDefault("AutoStar", "processor sendTextMessage sender: " + senderId + " receiver: " + receiverId + " channel: " + channelType);
            autoMarkAsFavorite(receiverId, channelType);
        }
    }

    /**
     * False when the active adapter is null; otherwise the adapter's own connection state.
     */
    public boolean isConnected() {
        return (getActiveConnectionAdapter() != null ) ? getActiveConnectionAdapter().isConnected() : false;
    }

    /**
     * Always starts with the primary router; the secondary is only tried from onDisconnect.
     */
    public void connect() {
        VPLog.getInstance().logDefault(TAG, "Connecting primary adapter");
        WSConnectionFactory.getPrimaryConnection().connect(this);
    }

    /**
     * Logs the transition. The connecting notification and status are set only when neither router
     * is connected, so while the secondary is up a primary reconnect attempt leaves them
     * unchanged.
     */
    @Override
    public void onConnecting(int routerType) {
        logConnectionState("CONNECTING");
        VPLog.getInstance().logDefault(TAG, "No current webSocketConnection yet. ConnectWebSocket to " + routerType + " router");
        if (isTotallyDisconnected()) {
            NotificationHelper.getInstance().createNotification(UserDataHelper.needToStickNotification());
            VPLog.getInstance().logDefault(TAG, System.currentTimeMillis(), "WebSocket is connecting");
            UserDataHelper.setConnStatus(ConnStatus.CONNECTING.getType());
            NotificationHelper.getInstance().onConnectionChanged();
        }
    }

    /**
     * Marks the app connected, then applies failover. A primary connection clears the drop time
     * and drops the secondary when failover is enabled; a secondary connection drops the primary
     * if that one is also up. mActiveRouter follows the router that connected, and the choice is
     * also saved under "ROUTER".
     */
    @Override
    public void onConnect(int routerType) {
        logConnectionState("CONNECTED");
        UserDataHelper.setConnStatus(ConnStatus.CONNECTED.getType());
        NotificationHelper.getInstance().onConnectionChanged();

        onStateChange(ConnectionState.STATE_STANDBY);

        // failover
        if (routerType == 1) {
            VPLog.getInstance().logDefault(TAG, "WebSocket is connected on PRIMARY router");
            mTimeStampDisconnectForPrimary = 0;
            mConnStatusForPrimary = ConnStatus.CONNECTED;
            mActiveRouter = 1;
            Remember.putInt("ROUTER", 1);

            // When the primary is connected, disconnect the secondary
            if (VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_failover_connection)) {
                if (WSConnectionFactory.getSecondaryConnection() != null) {
                    mConnStatusForSecondary = ConnStatus.CONNECTING;
                    WSConnectionFactory.getSecondaryConnection().disconnect(-99, "Already connected to primary. Disconnect secondary");
                }
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "WebSocket is connected on NON-PRIMARY router");
            mConnStatusForSecondary = ConnStatus.CONNECTED;
            mActiveRouter = 2;
            Remember.putInt("ROUTER", 2);

            // When secondary is connected and the primary is connected too, disconnect the primary
            if (WSConnectionFactory.getPrimaryConnection() != null && WSConnectionFactory.getPrimaryConnection().isConnected()) {
                mConnStatusForPrimary = ConnStatus.CONNECTING;
                WSConnectionFactory.getPrimaryConnection().disconnect(1000, "Already connected to secondary. Disconnect primary");
            }
        }

        // On each connect, group offline messages are fetched in the background when enabled; then
        // the connect frame and our status go out on the active router.
        if (VoiceOverApplication.getBooleanResource(R.bool.enable_download_offline_message)) {
            Utils.runOnDefaultBackgroundThread(downloadOfflineGroupMessageRunnable);
        }

        sendConnectionMessage(UserDataHelper.getUserId());
        sendUpdateUserStatus(UserDataHelper.getUserId(), UserDataHelper.getStatus());
    }

    /**
     * Only logs; reconnection is driven by onDisconnect.
     */
    @Override
    public void onError(int routerType, Exception e) {
        if (e != null) {
            VPLog.getInstance().logDefault(TAG, System.currentTimeMillis(), "Exception " + e.getMessage() + " routerType: " + routerType);
        } else {
            VPLog.getInstance().logDefault(TAG, System.currentTimeMillis(), "No exception. routerType: " + routerType);
        }
    }

    /**
     * Every frame from either router goes through the same decode and dispatch, whichever router
     * it came on.
     */
    @Override
    public void onData(int routerType, byte[] data) {
        Message message = MessageHelper.getInstance().unpackMessage(data);
        processMessage(message);
        Utils.logTotalBytesSinceBoot("WebSocket Receive. Router:" + routerType);
    }

    /**
     * Marks the state connecting, and saves the primary drop time only when the primary was
     * connected, so repeated failures keep the first drop time. Failover starts only if the
     * secondary isn't connected, at least 300000 ms have passed since that drop, and failover is
     * enabled. If the primary never connected, the stored time is 0, so the distance is large and
     * failover is tried at once.
     */
    @Override
    public void onDisconnect(int routerType) {
        onStateChange(ConnectionState.STATE_CONNECTING);

        String routerName;
        if (routerType == 1) {
            routerName = "PRIMARY";
        } else {
            routerName = "SECONDARY";
        }
        VPLog.getInstance().logDefault(TAG, "WebSocket is disconnected from " + routerName);

        logConnectionState("CONNECTING");
        final long timeStamp = System.currentTimeMillis();
        // failover
        if (routerType == 1) {
            ConnStatus lastConnStatus = mConnStatusForPrimary;
            mConnStatusForPrimary = ConnStatus.CONNECTING;
            if (lastConnStatus == ConnStatus.CONNECTED) {
                VPLog.getInstance().logDefault(TAG, "Prev state was connected. Save timestamp");
                mTimeStampDisconnectForPrimary = timeStamp;
            }
        } else {
            mConnStatusForSecondary = ConnStatus.CONNECTING;
        }
        // The app-wide status turns to connecting only when both routers are down.
        if (!VoiceOverApplication.isConnected()) {
            VPLog.getInstance().logDefault(TAG, "Total disconnection from PRIMARY AND SECONDARY");
            UserDataHelper.setConnStatus(ConnStatus.CONNECTING.getType());
        }
        NotificationHelper.getInstance().onConnectionChanged();
        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_CONNECTING));
        if (routerType == 1) {
            if (WSConnectionFactory.getSecondaryConnection().isConnected()) {
                // Secondary is connected, nothing to do.
            } else {
                final long distanceInMillis = timeStamp - mTimeStampDisconnectForPrimary;
                if (distanceInMillis < 300000L) {
                    VPLog.getInstance().logDefault(TAG, "VoicePingProcessor onDisconnect of ROUTER_PRIMARY | active router: ROUTER_PRIMARY distance: " + (distanceInMillis / 1000) + "s, keep reconnecting");
                } else if (!VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_failover_connection)) {
                    VPLog.getInstance().logDefault(TAG, "Failover is disabled for lowdata build");
                } else {
                    VPLog.getInstance().logDefault(TAG,
                            "VoicePingProcessor onDisconnect of ROUTER_PRIMARY | active router: ROUTER_PRIMARY distance: " + (distanceInMillis / 1000) + "s, try to connect to secondary router");
                    VPLog.getInstance().logDefault(TAG, "VoicePingProcessor onDisconnect of ROUTER_PRIMARY | mSecondaryConnectionAdapter.connect");
                    WSConnectionFactory.getSecondaryConnection().connect(this);
                }
            }
        }
    }

    /**
     * Creates mProcessorHandler on the looper of the calling thread, since the no-arg Handler
     * constructor uses it; every delayed job in this class that has a what code runs through this
     * switch.
     */
    @SuppressLint("HandlerLeak")
    private void initProcessorHandler() {
        mProcessorHandler = new Handler() {
            @Override
            public void handleMessage(final android.os.Message msg) {

                Vibrator vibrator = (Vibrator) VoiceOverApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);

                switch (msg.what) {
                    case DISABLE_GLOBAL_MUTE_IF_NEED:
                        VPLog.getInstance().logDefault(TAG, "Global mute is disabled because already PTT for:" + MIN_PTT_DURATION_TO_DISABLE_GLOBAL_MUTE + " ms. State:" + voiceProcessorState.getProcessorState());
                        UserDataHelper.setGlobalMute(false);
                        break;

                    case START_RECORDING_AFTER_PLAYING_START_SOUND:

                        // Vibrates unless the recording goes to Bluetooth, then starts recording
                        // toward the target that Utils.getChannelTypeAndIdOfPttTarget returns.
                        if (!voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
                            VibrationHelper.getInstance().vibrateWhenStartRecording();
                        }
                        boolean onlyUsePhoneMic = false;
                        if (msg.arg1 == 1) {
                            onlyUsePhoneMic = true;
                        }
                        handleStartRecordJob(true, true);
                        break;

                    case PLAY_STOP_RECORDING_TONE_IF_NEED:
                        if (!voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
                            // Measured from initiateRecording. A stop under 1000 ms always plays
                            // the error tone; initiate at 5 000 and stop at 5 700 gives 700.
                            // Longer recordings play it only for the listed setting and triggers
                            // other than those below; otherwise they play the user's stop tone.
                            final long recordDuration = System.currentTimeMillis() - lastInitiateRecording;
                            if (recordDuration < 1000) { // recording less than 1 sec is treated as an error stop. Play error tone.
                                VPLog.getInstance().logDefault(TAG, "Record duration:" + recordDuration);
                                NotificationSoundPlayer.getInstance().playSoundOnce(12);
                            } else if (stopRecordingTrigger != null && UserDataHelper.getStopRecordingSound() == 15) {
                                switch (stopRecordingTrigger) {
                                    case WIRED_HEADSET_BUTTON:
                                    case VP_RECORD_SCREEN:
                                    case BLUETOOTH_HEADSET_BUTTON:
                                    case SWIPE_RELEASE_FAVORITE:
                                    case PHONE_SIDE_BUTTON:
                                    case TAP_TO_TALK:
                                    case MAX_RECORD_DURATION:
                                    case INCOMING_BIGGER_ID:
                                        break;
                                    default:
                                        NotificationSoundPlayer.getInstance().playSoundOnce(12);
                                }

                            } else {
                                NotificationSoundPlayer.getInstance().playSoundOnce(NotificationSoundPlayer.SOUND_STOP_RECORDING);
                            }
                        } else {
                            VPLog.getInstance().logDefault(TAG, "Stop sound NOT played, because BT is still connected.");
                        }
                        break;

                    case STOP_RECORDING_BT_SCO_TOO_LONG:
                        // SCO didn't connect within BLUETOOTH_SCO_TIMEOUT: the user gets an alert,
                        // the recording stops with that trigger, which may add the 200 ms
                        // Bluetooth delay, and Bluetooth restarts.
                        Utils.showToast(mContext, "Bluetooth record time out");
                        NotificationSoundPlayer.getInstance().playSoundOnce(3);
                        stopRecording(StopRecordingTrigger.BLUETOOTH_SCO_TIMEOUT);
                        BluetoothHelper.getInstance().restartBluetooth();
                        break;

                    case INCREASE_PTT_ACTIVE_TIME_DURING_GRID_RECORDING:
                        // Grid recordings count as activity once a second while recording or
                        // preparing. After a Grid stop, the state is idle, so the loop ends at its
                        // next tick.
                        setLastPTTActiveTime(System.currentTimeMillis());
                        if (voiceProcessorState.isRecording() || voiceProcessorState.isPreparingToRecord()) {
                            mProcessorHandler.sendEmptyMessageDelayed(INCREASE_PTT_ACTIVE_TIME_DURING_GRID_RECORDING, 1000L);
                        }
                        break;

                    case DELAYED_STOP_RECORDING:
                        // The trigger travels in msg.obj from stopRecording(trigger, delay).
                        final StopRecordingTrigger trigger = (StopRecordingTrigger) msg.obj;
                        stopRecording(trigger);
                        break;

                }
            }
        };
    }

    /**
     * A broadcast PendingIntent with request code 1002 and FLAG_UPDATE_CURRENT, so scheduling and
     * cancelling always address the same alarm.
     */
    private void initDefaultChannelAlarmManager() {
        mDefaultChannleAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.garderio.voiceping.receiver.DefaultChannelReceiver.INTENT_ACTION");
        mDefaultChannelPendingIntent = PendingIntent.getBroadcast(
                mContext,
                1002,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    /**
     * Maps headset and button action codes to a start or a stop. Actions 1, 4 and 9 start with
     * Bluetooth, 6 and 8 start without it, and 5 only stops. Actions 1, 4, 6 and 8 toggle on
     * isRecording(), which also counts preparing; action 9 toggles on the recording state alone.
     * Unknown codes are logged.
     */
    public void processEarPhone(EarphoneEvent event) {
        int action = event.getAction();
        voiceProcessorState.isBluetoothHeadsetConnectedForRecording();

        if (action == 1) {
            VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING");
            if (isRecording()) {
                VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING handle stop recording");
                stopRecording(StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
            } else {
                VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING handle start recording");
                initiateRecording(true, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
            }
        } else if (action == 6) {
            VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC");
            if (isRecording()) {
                VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC handle stop recording");
                stopRecording(StopRecordingTrigger.TAP_TO_TALK);
                // The up time feeds the too-short toast check right after it.
                mActionUpTimeStamp = System.currentTimeMillis();
                checkToShowToastIfMessageIsTooShort();
            } else {
                // A tap-to-talk start within 500 ms of the last recorded press counts as a short
                // record and stops instead; presses 300 ms apart stop, presses 700 ms apart start.
                if ((System.currentTimeMillis() - CustomPttPhoneReceiver.pttPressTimestamp) < 500L) {
                    stopRecording(StopRecordingTrigger.SHORT_RECORD_DURATION);
                    return;
                }
                CustomPttPhoneReceiver.pttPressTimestamp = System.currentTimeMillis();
                VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC handle start recording");
                initiateRecording(false, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.TAP_TO_TALK_APP);
                mActionDownTimeStamp = System.currentTimeMillis();
            }
        } else if (action == 8) {
            if (isRecording()) {
                VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone ACTION_START_STOP_TALKING_WIRED_HEADSET handle stop recording");
                stopRecording(StopRecordingTrigger.WIRED_HEADSET_BUTTON);
            } else {
                initiateRecording(false, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.WIRED_HEADSET_BUTTON);
            }
        } else if (action == 9) {
            // Bluetooth headset button is pressed. Time to record shortcut.
            if (voiceProcessorState.isBluetoothHeadsetConnected()) {
                // Spam check applies only with a Bluetooth headset connected. A press 600 ms after
                // the last accepted one is rejected with a sound; one 1100 ms after it passes.
                final long deltaLastAction = System.currentTimeMillis() - lastAcceptedSideButtonAction;
                if (deltaLastAction <= SPAM_TIME_IN_MILISECONDS) {
                    Utils.showDebugToast(VoiceOverApplication.getContext(), "Please try record 1 second later");
                    NotificationSoundPlayer.getInstance().playSound(3);
                    VPLog.getInstance().logDefault(TAG, "Bluetooth Spam protection. Last attempt:" + lastAcceptedSideButtonAction + " delta:" + deltaLastAction);
                    return;
                }
            }
            // Set even without a Bluetooth headset, so the spam window begins as soon as one
            // connects.
            lastAcceptedSideButtonAction = System.currentTimeMillis();

            if (voiceProcessorState.isRecording()) {
                stopRecording(StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
            } else {
                // Check if bluetooth mode is supported
                if (FavoriteModel.getPttTargetId() < 0) {
                    Utils.showToast(VoiceOverApplication.getContext(), R.string.dig_bluetooth_button_unsupported);
                    return;
                }

                initiateRecording(true, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
            }
        } else if (action == 4) {
            if (isRecording()) {
                stopRecording(StopRecordingTrigger.BLUETOOTH_HEADSET_BUTTON);
            } else {
                initiateRecording(true, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.MEDIA_PLAY);
            }
        } else if (action == 5) {
            stopRecording(StopRecordingTrigger.MEDIA_PAUSE);
        } else {
            VPLog.getInstance().logDefault(TAG, "VPProcessor processEarPhone action: " + action);
        }

    }

    /**
     * @param isConnectBluetooth whether the Bluetooth mic is meant to record. Bluetooth sending starts after the SCO audio state is connected.
     */
    public boolean initiateRecording(boolean isConnectBluetooth, final int target, final int channelType, RecordingTrigger trigger) {
        // Returns false when the start is refused; true otherwise, including the Grid path, which
        // records without the local recorder.
        VPLog.getInstance().logDefault(TAG, "initiateRecording");

        // A new press cancels any SCO timeout and delayed stop left over from the previous
        // recording before the checks run.
        mProcessorHandler.removeMessages(STOP_RECORDING_BT_SCO_TOO_LONG);
        mProcessorHandler.removeMessages(DELAYED_STOP_RECORDING);

        // canSendMessage may already have shown a toast or error sound for the refusal.
        if (!canSendMessage()) {
            return false;
        }

        // Bluetooth headset button is not supported on API 19 to 25
        if (trigger == RecordingTrigger.BLUETOOTH_HEADSET_BUTTON && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VPLog.getInstance().logDefault(TAG, "This OS is not supporting BT button action.");
            return false;
        }

        // Preparing, not yet recording: isRecording() already counts this state, so a second press
        // during setup stops instead of starting again.
        voiceProcessorState.setProcessorState(ProcessorState.STATE_PREPARING_TO_RECORD);

        lastInitiateRecording = System.currentTimeMillis();

        VPLog.getInstance().logDefault(TAG, "DefaultChannel schedule set to cancel because initiate recording");
        cancelDefaultChannelChangingTimer();

        notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.PREPARE_RECORD, target, channelType, false));

        setRecordingTrigger(trigger);

        voiceProcessorState.setPTTTarget(target, channelType);

        // Holding for MIN_PTT_DURATION_TO_DISABLE_GLOBAL_MUTE clears global mute; stopRecording
        // removes this message when the press is shorter.
        mProcessorHandler.sendEmptyMessageDelayed(DISABLE_GLOBAL_MUTE_IF_NEED, MIN_PTT_DURATION_TO_DISABLE_GLOBAL_MUTE);

        // Only Oreo with BT button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
            // A waiting sound plays until the link is ready; beginSendingAndUpdateUI or
            // stopRecording releases the player.
            backgroundSoundPlayer.start(R.raw.bluetooth_oreo_waiting_to_be_fully_ready);
        }

        boolean isGridRecording = processStartRecordingForGridIfNeeded(target, channelType, trigger);

        if (isGridRecording) {
            // On the Grid path, the sender only registers target data; no recorder, start sound or
            // startRecording call follows.
            voiceSender.registerData(UserDataHelper.getUserId(), target, channelType, 1);
        } else {
            // The flag is set back to true later, either after the start-record delay for headsets
            // or when the phone start sound completes.
            voiceSender.setStartRecordingSoundFinished(false);

            // Bluetooth: wait for the SCO audio state to be connected before sending message.
            if (voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
                // Sending waits for the receiver to see SCO connected; if that takes longer than
                // BLUETOOTH_SCO_TIMEOUT, the recording is stopped.
                mContext.registerReceiver(mBluetoothAudioStateBroadcastReceiver, mBluetoothAudioStateIntentFilter);
                mProcessorHandler.sendEmptyMessageDelayed(STOP_RECORDING_BT_SCO_TOO_LONG, BLUETOOTH_SCO_TIMEOUT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    HeadsetStartRecordingSoundPlayer.INSTANCE.play(null);
                }
            } else if (voiceProcessorState.isWiredHeadsetConnectedForRecording()) {
                HeadsetStartRecordingSoundPlayer.INSTANCE.play(null);
            } else {
                // Phone-speaker path: the start sound plays on a background thread, and
                // startRecordingCompleteListener sets the flag after the start-record delay.
                Utils.runOnDefaultBackgroundThread(playStartSoundRecordingRunnable);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && trigger == RecordingTrigger.BLUETOOTH_HEADSET_BUTTON) {
                // The recorder is initialized once the SCO audio state is connected
            } else {
                voiceSender.initRecorder();
            }
            lastPTTTargetId = target;
            lastPTTChannelType = channelType;

            //delay is applied for triggers from wired and bluetooth headset-buttons to remove unwanted recording
            if ((trigger == RecordingTrigger.WIRED_HEADSET_BUTTON
                    || trigger == RecordingTrigger.BLUETOOTH_HEADSET_BUTTON
                    || trigger == RecordingTrigger.KEYCODE_HEADSET_HOOK)
                    || (VoiceProcessorState.getInstance().isWiredHeadsetConnected() || VoiceProcessorState.getInstance().isBluetoothHeadsetConnected())) {
                // For headset triggers or any connected headset, the flag is set after
                // UserDataHelper.getStartRecordDelay() instead; on O and later with a wired
                // headset, one second of silence starts 800 ms after that.
                Utils.runOnDefaultBackgroundThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                voiceSender.setStartRecordingSoundFinished(true);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && voiceProcessorState.isWiredHeadsetConnectedForRecording()) {
                                    Utils.runOnDefaultBackgroundThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            backgroundSoundPlayer.start(R.raw.silence_1_second);
                                        }
                                    }, 800);
                                }
                            }
                        }, UserDataHelper.getStartRecordDelay());
            }

            // Called even for Bluetooth, where startRecording leaves sending to the SCO receiver
            // when audio isn't ready.
            startRecording(UserDataHelper.getUserId(), target, channelType, true, true);
            return true;
        }

        return true;
    }

    /**
     * Grid start, for a negative target with a known Grid id. A muted group is unmuted both by
     * broadcast and locally, the PTT start is broadcast, the state becomes recording at once, and
     * the per-second activity loop starts. Returns false otherwise, leaving the normal path.
     */
    private boolean processStartRecordingForGridIfNeeded(int target, int channelType, RecordingTrigger recordingTrigger) {
        if (target < 0) {
            String id = GridDataManager.getInstance().getGridId(channelType, target);
            if (id != null) {
                setRecordingTrigger(recordingTrigger);
                boolean isGroup = (channelType == ChannelType.Group_type.getType());
                if (isGroup) {
                    boolean isGroupMuted = UserDataHelper.isChannelMuted(target);
                    if (isGroupMuted) {
                        // Unmute the group on Grid and locally
                        mContext.sendBroadcast(GridIntentFactory.getSilentTalkgroupIntent(false));
                        UserDataHelper.setMuteChannel(target, false);
                    }
                }
                sendBroadcast(GridIntentFactory.getOutgoingPttIntent(id, isGroup, true));
                voiceProcessorState.setProcessorState(ProcessorState.STATE_RECORDING);
                EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG", Utils.getFormattedLogString("S: Start:" + id), false));
                mProcessorHandler.sendEmptyMessageDelayed(INCREASE_PTT_ACTIVE_TIME_DURING_GRID_RECORDING, 1000L);
                return true;
            }
        }

        return false;
    }



    /**
     * Stores the trigger read by getMaxRecordingTime, the Bluetooth O handling and the
     * ACTIVITY_STOPPED filter.
     */
    public void setRecordingTrigger(RecordingTrigger trigger) {
        VPLog.getInstance().logDefault(TAG, "StartRecording triggered from:" + trigger);
        recordingTrigger = trigger;
    }

    /**
     * Stores the trigger read by the stop-tone job and the Bluetooth guard in canSendMessage.
     */
    private void setStopRecordingTrigger(StopRecordingTrigger trigger) {
        VPLog.getInstance().logDefault(TAG, "StopRecording triggered from:" + trigger);
        stopRecordingTrigger = trigger;
    }

    /**
     * The maximum duration depends on the start trigger: wired-headset and headset-hook share one
     * resource, the Bluetooth button has its own, and every other trigger uses the default.
     * recordingTrigger must be non-null, because a switch on a null enum throws.
     */
    public long getMaxRecordingTime() {
        long maxRecordingTime;
        switch (recordingTrigger) {
            case KEYCODE_HEADSET_HOOK:
            case WIRED_HEADSET_BUTTON:
                maxRecordingTime = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration_wired_headset);
                break;
            case BLUETOOTH_HEADSET_BUTTON:
                maxRecordingTime = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration_bluetooth);
                break;
            default:
                maxRecordingTime = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration);
                break;
        }
        return maxRecordingTime;
    }

    /**
     * Connection state lives in VoiceProcessorState, not in this class.
     */
    private void onStateChange(ConnectionState state) {
        voiceProcessorState.setState(state);
    }

    /**
     * Starts recording toward the decoded PTT target, and does nothing when the target can't be
     * decoded.
     */
    private void handleStartRecordJob(boolean onlyUsePhoneMic, boolean sendStartTalking) {

        int[] pttTarget = Utils.getChannelTypeAndIdOfPttTarget();
        if (pttTarget != null) {
            int ptt_channel_type = pttTarget[0];
            int ptt_target_id = pttTarget[1];
            startRecording(UserDataHelper.getUserId(), ptt_target_id, ptt_channel_type, onlyUsePhoneMic, sendStartTalking);
        }
    }

    /**
     * Sends StartTalking through voiceSender from our user id to the decoded PTT target; a null
     * target is logged and skipped.
     */
    private void sendStartTalkingMessage() {
        int[] pttTarget = Utils.getChannelTypeAndIdOfPttTarget();
        if (pttTarget == null) {
            VPLog.getInstance().logDefault(TAG, "Can't record. PTT is NULL");
            return;
        }
        int ptt_channel_type = pttTarget[0];
        int ptt_target_id = pttTarget[1];
        voiceSender.startSending(UserDataHelper.getUserId(), ptt_target_id, ptt_channel_type, 1, false);

    }

    /**
     * Only persists the flag; nothing in this class reads it back.
     */
    public void setSosMode(boolean isInSosMode) {
        VPLog.getInstance().logDefault(TAG, "sosmode: " + isInSosMode);
        Remember.putBoolean("inSosMode", isInSosMode);
    }

    /**
     * The point where a recording actually begins: start-talking goes out, the maximum-duration
     * stop is armed, the state becomes recording, and the SCO timeout is cancelled. On O and later
     * with SCO connected, the waiting sound is first replaced by the start tone and a second of
     * silence, with a vibration.
     */
    public void beginSendingAndUpdateUI(int targetId, int channelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothHelper.getInstance().getScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            backgroundSoundPlayer.releaseMediaPlayer();
            HeadsetStartRecordingSoundPlayer.INSTANCE.play(null);
            backgroundSoundPlayer.start(R.raw.silence_1_second);

            mVibrationHelper.vibrateWhenStartRecording();
        }
        sendStartTalkingMessage();
        VPLog.getInstance().logDefault(TAG, "Start talking has been sent.");
        checkingHandler.postDelayed(stopRecordingAtMaxDuration, getMaxRecordingTime());
        voiceProcessorState.setProcessorState(ProcessorState.STATE_RECORDING);
        mProcessorHandler.removeMessages(STOP_RECORDING_BT_SCO_TOO_LONG);
        lastSuccessfulPTT = System.currentTimeMillis();
    }

    /**
     * Plays the first record DBRecordAdapter marks for auto-play, as history without forcing a
     * stop, when idle.
     */
    private void autoPlayIfNeed() {
        if (canAutoPlayOfflineMessage()) {
            RecordModel recordModel = new DBRecordAdapter(mContext).getFirstAutoPlayRecord();
            if (recordModel != null) {
                Message message = recordModel.toMessage(true);
                playHistoryMessage(message, false, recordModel);
            }
        }
    }

    /**
     * Auto-play is allowed only when neither recording (including preparing) nor playing.
     */
    private boolean canAutoPlayOfflineMessage() {
        return !isRecording() && !isPlaying();
    }

    /**
     * Counts preparing as recording, so starts during setup are treated as already recording.
     */
    public boolean isRecording() {
        return voiceProcessorState != null && (voiceProcessorState.isRecording() || voiceProcessorState.isPreparingToRecord());
    }

    public boolean isPlaying() {
        return voicePlayer != null && voicePlayer.isPlaying();
    }

    /**
     * Sending text counts as activity for the default-channel alarm, which is re-armed afterwards.
     */
    public void handleSendTextMessage(int receiverID, int channelType, String messageContent) {
        if (mTextMessageProcessor != null) {
            mTextMessageProcessor.sendTextMessage(receiverID, channelType, messageContent, null);
            LogUtils.LOGV(TAG, "AW_DefaultChannel schedule after sending text message");
            scheduleChangeToDefaultChannel();
        }
    }

    /**
     * Null-safe passthrough, used after destroy without failing.
     */
    public void playQueuedMessageIfAny() {
        if (voicePlayer != null) {
            voicePlayer.playQueuedConversationIfAny();
        }
    }

    public void handleSendOfflineTextMessage(RecordModel recordModel) {
        if (mTextMessageProcessor != null) {
            mTextMessageProcessor.sendOfflineTextMessage(recordModel);
        }
    }

    /**
     * Image messages are text messages whose content is built from the S3 key; filePath goes with
     * them to the text processor.
     */
    void handleSendImageMessage(int receiverID, int channelType, String s3ImgKey, String filePath) {
        if (mTextMessageProcessor != null) {
            String messageContent = RecordModel.generateImageMessageContent(s3ImgKey);

            mTextMessageProcessor.sendTextMessage(receiverID, channelType, messageContent, filePath);
            LogUtils.LOGV(TAG, "AW_DefaultChannel schedule after sending image message");
            scheduleChangeToDefaultChannel();
        }
    }

    /**
     * Auto mark the target user or channel as favorite
     *
     * @param id          target id
     * @param channelType target channel type
     */
    private void autoMarkAsFavorite(int id, int channelType) {
        // Only targets that exist locally and aren't yet favorites are touched. A favorite row is
        // inserted only if none exists under the composed id, so repeated sends don't duplicate
        // it.
        DBFavoriteAdapter dbFavoriteAdapter = new DBFavoriteAdapter(mContext);
        FavoriteModel favoriteModel;
        String favoriteId = FavoriteModel.composeId(channelType, id);
        if (channelType == ChannelType.Group_type.getType()) {
            Channel channel = mDBChannelAdapter.getChannelById(id);
            if (channel != null && !channel.isFavorite()) {
                channel.setFavorite(true);
                mDBChannelAdapter.update(channel);
                favoriteModel = dbFavoriteAdapter.findFavoriteById(favoriteId);
                if (favoriteModel == null) {
                    favoriteModel = new FavoriteModel(null, channel, channelType);
                    dbFavoriteAdapter.insertFavorite(favoriteModel);
                    VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite insert fav channel");
                }
                VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite star channel " + id);
            } else {
                VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite channel null or is favorite alr");
            }
        } else {
            DBUserAdapter adapter = new DBUserAdapter(mContext);
            User user = adapter.getUserbyId(id);
            if (user != null && !user.isFavorite()) {
                user.setFavorite(true);
                adapter.update(user);
                favoriteModel = dbFavoriteAdapter.findFavoriteById(favoriteId);
                if (favoriteModel == null) {
                    favoriteModel = new FavoriteModel(user, null, channelType);
                    dbFavoriteAdapter.insertFavorite(favoriteModel);
                    VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite insert fav user");
                }
                VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite star user " + id);
            } else {
                VPLog.getInstance().logDefault("AutoStar", "processor autoMarkAsFavorite user null or is favorite alr");
            }
        }
    }

    /**
     * Replay button. When idle, it plays the last record of the current PTT target, chosen with
     * allMessagesAreRead from the unread list; while a history message plays, it stops it;
     * otherwise it does nothing.
     */
    public void handleReplayEvent() {
        ProcessorState state = voiceProcessorState.getProcessorState();
        if (state == ProcessorState.STATE_IDLE) {
            VPLog.getInstance().logDefault("Replay", "VoicePingProcessor handleReplayEvent state IDLE, PLAY last message");
            int[] pttTargetInfo = Utils.getChannelTypeAndIdOfPttTarget();
            if (pttTargetInfo != null && pttTargetInfo.length == 2) {
                int channelType = pttTargetInfo[0];
                int currentPTTId = pttTargetInfo[1];
                List<RecordModel> unreadList = mDBRecordAdapter.getUnreadList(currentPTTId, channelType);
                boolean allMessagesAreRead = false;
                if (unreadList == null || unreadList.isEmpty()) {
                    allMessagesAreRead = true;
                }
                VPLog.getInstance().logDefault("Replay", "VoicePingProcessor handleReplayEvent allMessagesAreRead: " + allMessagesAreRead);
                RecordModel lastRecordModel = mDBRecordAdapter.getLastRecordModel(currentPTTId, channelType, allMessagesAreRead);
                if (lastRecordModel != null) {
                    playHistoryMessage(lastRecordModel.toMessage(!allMessagesAreRead), true, lastRecordModel);
                }
            } else {
                VPLog.getInstance().logDefault("Replay", "VoicePingProcessor handleReplayEvent decomposed length: " + (pttTargetInfo == null ? "null" : String.valueOf(pttTargetInfo.length)));
            }
        } else if (state == ProcessorState.STATE_PLAYING && !voicePlayer.isPlayingLiveMessage()) {
            VPLog.getInstance().logDefault("Replay", "VoicePingProcessor handleReplayEvent state PLAYING, history mesasge -> STOP PLAYING");
            stopPlayingMessage(true);
        } else {
            VPLog.getInstance().logDefault("Replay", "VoicePingProcessor handleReplayEvent state: " + state + " having live: " + voicePlayer.isPlayingLiveMessage() + " -> DO NOTHING");
        }
    }

    /******************************************** FAILOVER CONNECTION ************************************************/

    private int mPrevBluetoothScoState = -1;
    /**
     * Last SCO states reported by the receiver; -1 until the first update.
     */
    private int mCurrentBluetoothScoState = -1;
    /**
     * 0 until the primary drops while connected; onDisconnect measures the failover distance from
     * it.
     */
    private long mTimeStampDisconnectForPrimary = 0;
    private ConnStatus mConnStatusForPrimary = ConnStatus.CONNECTED;
    private ConnStatus mConnStatusForSecondary = ConnStatus.CONNECTED;
    private int mActiveRouter = 1; // 1 as default
    /**
     * Frames go to the router that connected last; a null adapter makes the send helpers drop the
     * frame.
     */
    private ConnectionAdapter getActiveConnectionAdapter() {
        return (mActiveRouter == 1) ? WSConnectionFactory.getPrimaryConnection() : WSConnectionFactory.getSecondaryConnection();
    }

    /**
     * True only when both routers are down; a disabled secondary counts as down.
     */
    private boolean isTotallyDisconnected() {
        return isPrimaryRouterDisconnected() && isSecondaryRouterDisconnected();
    }

    /**
     * Reads the adapter directly, with no null check on the primary connection.
     */
    private boolean isPrimaryRouterDisconnected() {
        return !WSConnectionFactory.getPrimaryConnection().isConnected();
    }

    /**
     * With failover disabled, the secondary always counts as disconnected, so only the primary
     * decides.
     */
    private boolean isSecondaryRouterDisconnected() {
        return (!VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_failover_connection)) || (!WSConnectionFactory.getSecondaryConnection().isConnected());
    }

    /******************************************** TEXT MESSAGING ************************************************/

    public void downloadImageFromS3(String modelId, String s3ImageKey) {
        // Null-safe passthrough to the text processor for the record with this id.
        if (mTextMessageProcessor != null) {
            mTextMessageProcessor.downloadImage(modelId, s3ImageKey);
        }
    }

    /**
     * Logged and skipped when no text processor exists.
     */
    public void uploadImage(final int receiverId, final int channelType, final String filePath) {
        if (mTextMessageProcessor != null) {
            mTextMessageProcessor.uploadImage(receiverId, channelType, filePath);
        } else {
            VPLog.getInstance().logDefault(TAG, "Text message processor is null. Cannot upload image.");
        }
    }

    /******************************************** SPEAKER MODE ************************************************/

    public void switchSpeakerMode(boolean shouldPlaySound, boolean isSwitchToEarMode) {
        // Ear mode forces mode 0 with a 500 ms vibration and an ear-speaker broadcast; otherwise
        // Utils.switchSpeakerMode picks the next mode from the stored one. The mode is saved,
        // volumes are set, the player is told, an optional sound plays and the UI event is posted.
        if (voicePlayer != null) {
            int speakerMode;
            if (isSwitchToEarMode) {
                speakerMode = 0;
                VibrationHelper.getInstance().vibrateForAlertMessage(500L);
                mContext.sendBroadcast(GridIntentFactory.getEarSpeakerIntent());
            } else {
                speakerMode = Utils.switchSpeakerMode(UserDataHelper.getSpeakerMode());
                mContext.sendBroadcast(GridIntentFactory.getNormalSpeakerIntent());
            }
            UserDataHelper.setSpeakerMode(speakerMode);
            setVolumeForSpeakerMode(speakerMode);
            voicePlayer.onSpeakerModeChanged();
            if (shouldPlaySound) {
                NotificationSoundPlayer.getInstance().playSound(6);
            }
            EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_UPDATE_SPEAKER_MODE_UI));
            VPLog.getInstance().logDefault(TAG, "Speaker mode is updated to:" + speakerMode);
        }
    }

    /**
     * Same sequence as switchSpeakerMode, but with a given mode and no broadcast or vibration.
     */
    private void setSpeakerMode(int speakerMode, boolean shouldPlaySound) {
        if (voicePlayer != null) {

            UserDataHelper.setSpeakerMode(speakerMode);
            setVolumeForSpeakerMode(speakerMode);
            voicePlayer.onSpeakerModeChanged();
            if (shouldPlaySound) {
                NotificationSoundPlayer.getInstance().playSound(6);
            }
            EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_UPDATE_SPEAKER_MODE_UI));
        }
    }

    /**
     * Mode 0 raises only the voice-call stream to its maximum. Mode 1 sets music, voice-call and
     * SCO to half their maximum with integer division (a maximum of 15 gives 7). Mode 2 sets all
     * three to maximum. Any other value changes nothing; flag 0 means no volume UI.
     */
    private void setVolumeForSpeakerMode(int speakerMode) {

        VPLog.getInstance().logDefault("SpkMode", "VoicePingProcessor setSpeakerMode: " + Constants.getSpeakerModeName(speakerMode));

        int musicMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int voiceCallMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int bluetoothSco = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
        if (speakerMode == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallMax, 0);
        } else if (speakerMode == 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax / 2, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallMax / 2, 0);
            mAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, bluetoothSco / 2, 0);
        } else if (speakerMode == 2) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallMax, 0);
            mAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, bluetoothSco, 0);
        }
    }

    /**
     * Any non-idle call state interrupts playback if something is playing, or else stops a
     * recording; playback takes priority when both hold.
     */
    public void onPhoneCallStateChanged(String phoneState) {
        if (!phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            VPLog.getInstance().logDefault(TAG, "VoicePingProcessor PhoneCallEvent state " + phoneState);

            if (isPlaying()) {
                VPLog.getInstance().logDefault(TAG, "VoicePingProcessor PhoneCallEvent isPlaying -> stop playing");
                interruptByPhoneCall();
            } else if (isRecording()) {
                VPLog.getInstance().logDefault(TAG, "VoicePingProcessor PhoneCallEvent isRecording -> stop recording");
                stopRecording(StopRecordingTrigger.PHONE_STATE_CHANGED);
            }
        }
    }

    /**
     * Saves the status and updates the notification locally, and sends it only while connected;
     * onConnect resends the stored status after the next connect.
     */
    public void updateUserStatus(int status) {
        UserDataHelper.setStatus(status);
        NotificationHelper.getInstance().updateStatus();
        if (this.isConnected()) {
            sendUpdateUserStatus(UserDataHelper.getUserId(), status);
        }
    }

    /**
     * Toggles mute only when the PTT target is a group that exists locally, then toasts the
     * resulting state with the channel name.
     */
    public void switchCurrentPTTMuteStatusIfGroup(Context context) {
        if (FavoriteModel.getPttTargetChannelType() == ChannelType.Group_type.getType()) {
            int currentPtt = FavoriteModel.getPttTargetId();
            if (mDBChannelAdapter != null) {
                final Channel currentChannel = mDBChannelAdapter.getChannelById(currentPtt);
                if (currentChannel != null) {
                    UserDataHelper.setMuteChannel(currentPtt, !UserDataHelper.isChannelMuted(currentPtt));
                    if (UserDataHelper.isChannelMuted(currentPtt)) {
                        Utils.showToast(context, String.format(VoiceOverApplication.getStringResource(R.string.group_is_muted), currentChannel.getName()));
                    } else {
                        Utils.showToast(context, String.format(VoiceOverApplication.getStringResource(R.string.group_is_not_muted), currentChannel.getName()));
                    }
                }
            }
        }
    }

    /******************************************** CHECK ************************************************/

    private boolean mIsWaitingForCheckStartTalking = false;

    /**
     * Runs when the phone start-recording sound ends, and marks the sound finished after the
     * start-record delay on the main looper.
     */
    private final NotificationSoundPlayer.CustomOnCompleteListener startRecordingCompleteListener = new NotificationSoundPlayer.CustomOnCompleteListener() {
        @Override
        public void onComplete() {

            if (voiceSender != null) {
                final long delay = UserDataHelper.getStartRecordDelay();
                VPLog.getInstance().logDefault(TAG, "Adding delay:" + delay);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceSender.setStartRecordingSoundFinished(true);
                    }
                }, delay);
            }
        }
    };

    /**
     * Handles SCO state broadcasts while a recording waits for Bluetooth audio. Connected SCO that
     * AudioManager reports as off restarts Bluetooth. Otherwise the player mode is set, the
     * failure count reset, and sending starts below O if still preparing; on O and later with the
     * Bluetooth button trigger, the recorder is initialized here, because initiateRecording
     * skipped it.
     */
    public class BluetoothAudioStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPrevBluetoothScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
            mCurrentBluetoothScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            VPLog.getInstance().logDefault("Bluetooth", "mCurrentBluetoothScoState:" + Utils.getBluetoothScoStateName(mCurrentBluetoothScoState) + " State:" + voiceProcessorState.getProcessorState() + " prevState:" + mPrevBluetoothScoState);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == mCurrentBluetoothScoState) {
                if (!mAudioManager.isBluetoothScoOn()) {
                    VPLog.getInstance().logDefault(TAG, "SCO connected, but OFF. Restarting BT.");
                    BluetoothHelper.getInstance().restartBluetooth();
                } else {
                    // The player mode is 2 or 3 depending on a connected-device check in Utils.
                    if (Utils.isDellkingDeviceConnected()) {
                        Player.setMode(2);
                    } else {
                        Player.setMode(3);
                    }

                    mBluetoothScoFailedCount = 0;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && voiceProcessorState != null
                            && voiceProcessorState.isPreparingToRecord()) {
                        HeadsetStartRecordingSoundPlayer.INSTANCE.play(null);
                        beginSendingAndUpdateUI(FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType());
                        mVibrationHelper.vibrateWhenStartRecording();
                        Utils.showDebugToast(VoiceOverApplication.getContext(), "BT Ready");
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && recordingTrigger == RecordingTrigger.BLUETOOTH_HEADSET_BUTTON) {
                        voiceSender.initRecorder();
                    }
                }
            } else if (mCurrentBluetoothScoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                VPLog.getInstance().logDefault("Bluetooth", "VoicePingProcessor BluetoothAudioStateBroadcastReceiver onReceive Audio state disconnected");
                // Only a drop straight from connecting counts as a failure. The second one plays
                // an alert, restarts Bluetooth and resets the count: 1, then 2, then restart and
                // 0.
                if (mPrevBluetoothScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    mBluetoothScoFailedCount++;
                    VPLog.getInstance().logDefault(TAG, "BT recon failed. Count:" + mBluetoothScoFailedCount);
                    if (mBluetoothScoFailedCount > 1) {
                        NotificationSoundPlayer.getInstance().playSound(7);
                        BluetoothHelper.getInstance().restartBluetooth();
                        mBluetoothScoFailedCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Logs under the tag that the default-channel code shares.
     */
    public static void logEventDefaultChannelForDebugging(String msg) {
        VPLog.getInstance().logDefault("AW_DefaultChannel", msg);
    }

    /**
     * Typing in a PTT text field sets the typing flag, so scheduleChangeToDefaultChannel only
     * cancels the pending alarm. Once the field is empty, the flag clears and the alarm is armed
     * again. Non-empty text also counts as activity. Static, so it reaches the processor through
     * VoiceOverApplication.
     */
    public static final TextWatcher pttTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BaseActivity.setIsTyping(true);
            VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
            }
            BaseActivity.setIsTyping(!(s.length() == 0));
            VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();
        }
    };

    /**
     * Created at field initialization on the constructing thread's looper. checkingRunnable
     * re-posts itself every CHECK_INTERVAL until destroy removes it, and exceptions from the check
     * are logged so the loop keeps running.
     */
    private Handler checkingHandler = new Handler();
    private Runnable checkingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                voicePlayer.checkForAbnormalConversation();
            } catch (Exception ex) {
                VPLog.getInstance().logDefault(TAG, "AW_BothTalk iterator exception:" + ex.getMessage());
            }

            checkingHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /**
     * Starts one background fetch task for each channel stored locally.
     */
    private final Runnable downloadOfflineGroupMessageRunnable = new Runnable() {
        @Override
        public void run() {
            DBChannelAdapter dbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
            List<Channel> channels = dbChannelAdapter.getChannels();
            for (Channel channel : channels) {
                DownloadOfflineChannelMessageTask
                        .getInstanceToFetchMessageOfSingleChannel(true, channel.getId())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
    };

    /**
     * Plays the phone start sound with the listener that later lets the sender start.
     */
    private final Runnable playStartSoundRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            NotificationSoundPlayer.getInstance().playSound(0, startRecordingCompleteListener);
        }
    };

    /**
     * Only logs; group messages downloaded this way aren't played automatically.
     */
    public void onFinishDownloadGroupOfflineMessage(DownloadOfflineChannelMessageEvent event) {
        VPLog.getInstance().logDefault(TAG, "Finish download message. Currently NOT auto played.");
        // Downloaded group messages are not played automatically.
    }

    /**
     * Posted by beginSendingAndUpdateUI with the duration from getMaxRecordingTime, and removed by
     * stopRecording.
     */
    private Runnable stopRecordingAtMaxDuration = new Runnable() {
        @Override
        public void run() {
            stopRecording(StopRecordingTrigger.MAX_RECORD_DURATION);
        }
    };

    /**
     * Delegates to the Message form, using the conversation's message.
     */
    public static boolean isFromMutedGroup(Conversation conversation) {
        return isFromMutedGroup(conversation.getMessage());
    }

    /**
     * True for group messages whose channel is muted locally; private messages never count.
     */
    public static boolean isFromMutedGroup(Message message) {
        return message.channelType == ChannelType.Group_type.getType() && UserDataHelper.isChannelMuted(message.receiveChannelId);
    }

    /**
     * For groups, fetches that channel's offline messages when the build enables it; for other
     * types, it resends the connect frame instead.
     */
    void fetchOfflineMessage(int channelId, int channelType) {
        if (channelType == ChannelType.Group_type.getType()) {
            if (VoiceOverApplication.getBooleanResource(R.bool.enable_download_offline_message)) {
                VPLog.getInstance().logDefault(TAG, "DataUsage: fetching offline message to get a complete one. MessageID " + channelId);
                DownloadOfflineChannelMessageTask.getInstanceToFetchMessageOfSingleChannel(false, channelId)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        } else {
            sendConnectionMessage(UserDataHelper.getUserId());
        }
    }

    /**
     * Uses the message's own target id and type.
     */
    void fetchOfflineMessage(Conversation conversation) {
        Message msg = conversation.getMessage();
        fetchOfflineMessage(msg.getTargetId(), msg.channelType);
    }

    /**
     * Shows the hold-for-one-second toast when the press lasted 1000 ms or less, up to five times
     * in a row: down at 0 and up at 600 shows it. A press longer than 1000 ms resets the counter.
     */
    private void checkToShowToastIfMessageIsTooShort() {
        long interval = mActionUpTimeStamp - mActionDownTimeStamp;
        long MIN_RECORD_INTERVAL_MILLIS = 1000;
        if (interval > MIN_RECORD_INTERVAL_MILLIS) {
            mToastCount = 0;
        } else {
            int MAX_TIMES_TO_SHOW_TOAST = 5;
            if (mToastCount < MAX_TIMES_TO_SHOW_TOAST) {
                int TOAST_DURATION = 2;
                Utils.showToast(mContext, R.string.hold_media_button_for_1s_to_start_recording, TOAST_DURATION);
                mToastCount++;
            }
        }
    }

    /**
     * Passes the timeout to the active router's adapter, if there is one.
     */
    public void onConnectWebSocketTimeout() {
        if (getActiveConnectionAdapter() != null) {
            getActiveConnectionAdapter().onConnectTimeout();
        }
    }

    /**
     * Shared across instances through a static field; setLastPTTActiveTime is the only writer.
     */
    public static long getLastPTTActiveTime() {
        return lastPTTActiveTime;
    }

    /**
     * Every update also refreshes the idle state in VoiceProcessorState.
     */
    public static void setLastPTTActiveTime(long lastPTTActiveTime) {
        LogUtils.LOGI("ChangePTT", "lastPTTActiveTime is updated");
        VoicePingProcessor.lastPTTActiveTime = lastPTTActiveTime;
        VoiceProcessorState.getInstance().updateVpIdleStateIfNeeded();
    }

    /**
     * Returns the time of the previous connection state, not of the last successful connect.
     */
    public static long getLastConnectedTimestamp() {
        return sPrevConnectionTimestamp;
    }

    /**
     * Null until initProcessorHandler runs in the constructor; stopRecording(trigger, delay)
     * checks it for null.
     */
    private Handler mProcessorHandler;

    /**
     * Shifts the current state to the previous one and stamps the new label. A sticky debug event
     * with both states is posted 2000 ms later, so a subscriber that registers later still
     * receives the latest one.
     */
    private void logConnectionState(String logLabel) {
        mPrevConnectionState = mCurrentConnectionState;
        sPrevConnectionTimestamp = mCurrentConnectionTimestamp;
        mCurrentConnectionState = logLabel;
        mCurrentConnectionTimestamp = System.currentTimeMillis();

        final String message = "Prev: <" + mPrevConnectionState + " : " + Utils.formatTimestamp(sPrevConnectionTimestamp)
                + ">\nNow : <" + mCurrentConnectionState + " : " + Utils.formatTimestamp(mCurrentConnectionTimestamp) + ">";

        // Post the debug state after a short delay
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new ProcessorDebugStateEvent(message));
            }
        }, 2000);
    }

    /**
     * Always cancels the pending alarm first. It re-arms only when not recording, playing, typing,
     * or in the camera, gallery or profile screens, a default channel exists and the PTT target
     * differs from it. The alarm uses elapsed time and wakes the device.
     */
    public void scheduleChangeToDefaultChannel() {

        VPLog.getInstance().logDefault(TAG,  "DefaultChannel schedule set to be updated for next 6s");

        cancelDefaultChannelChangingTimer();
        if (voiceProcessorState.isRecording()
                || voicePlayer.isPlaying()
                || BaseActivity.isTyping()
                || BaseActivity.isInCameraOrGallery()
                || BaseActivity.isIsInProfile()
                ) {
            return;
        }

        if (UserDataHelper.haveDefaultChannel()) {
            final String currentPTT = UserDataHelper.getPTTTargetComposedID();
            LogUtils.LOGV(TAG, "AW_DefaultChannel currentPTT:" + currentPTT + " default:" + UserDataHelper.getDefaultChannelComposedId());
            if (UserDataHelper.getDefaultChannelComposedId().equals(currentPTT)){
                LogUtils.LOGV(TAG, "AW_DefaultChannel schedule do nothing, already in that channel");
            } else {
                Log.d(TAG, "Alarm set to default channel");
                mDefaultChannleAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                                + Constants.CHANGE_TO_DEFAULT_CHANNEL_INTERVAL_IN_MILLIS, mDefaultChannelPendingIntent);
            }
        } else {
            LogUtils.LOGV(TAG, "AW_DefaultChannel schedule not changed, no default channel");
        }
    }

    /**
     * Restores the state reference if it was null, lets VoiceProcessorState move the target, then
     * re-arms the default-channel alarm.
     */
    public void onChangePttTargetEvent(ChangePTTTargetEvent event) {
        if (voiceProcessorState == null) {
            voiceProcessorState = VoiceProcessorState.getInstance();
        }

        voiceProcessorState.handleChangePTTTargetEvent(event);
        VPLog.getInstance().logDefault(TAG, "DefaultChannel VoicePingProcessor onChangePttTargetEvent change channel: " + (event.isNextIsTarget() ? "next" : "prev") + " channel, schedule auto switch");
        scheduleChangeToDefaultChannel();
    }

    /**
     * Cancelling with the same PendingIntent clears any alarm set by
     * scheduleChangeToDefaultChannel; it is harmless when none is set.
     */
    public void cancelDefaultChannelChangingTimer() {
        mDefaultChannleAlarmManager.cancel(mDefaultChannelPendingIntent);
    }

    /**
     * Switches the PTT target to the default channel unless no default is set or a live message is
     * playing. The favorite screen opens only when the app is in the foreground, with
     * FLAG_ACTIVITY_NEW_TASK because it starts from the application context.
     */
    public void onDefaultChannelEvent() {
        if (voiceProcessorState == null) {
            voiceProcessorState = VoiceProcessorState.getInstance();
        }

        String id = UserDataHelper.getDefaultChannelComposedId();
        if (id != null && !id.isEmpty() && !isPlayingLiveMessage()) {
            logEventDefaultChannelForDebugging("VoicePingProcessor onDefaultChannelEvent default channel is not null and private screen 's not in foreground, change and read out");
            voiceProcessorState.changePttTargetAndReadOutTheNameIfNeed(id);

            // Open the favorite screen only when the app is in foreground
            if (VoiceOverApplication.getInstance().isAppInForeground()) {
                Intent intent = new Intent(VoiceOverApplication.getContext(), FavoriteActivity.class);
                intent.putExtra("default_channel_event", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VoiceOverApplication.getInstance().startActivity(intent);
            }
        } else {
            logEventDefaultChannelForDebugging("VoicePingProcessor onDefaultChannelEvent id: " + id + " private screen in foreground: " + voiceProcessorState.isPrivateScreenOn() + " isPlayingLive: " + isPlayingLiveMessage());
        }
    }

    /**
     * Null-safe, so it works after destroy.
     */
    private boolean isPlayingLiveMessage() {
        return voicePlayer != null && voicePlayer.isPlayingLiveMessage();
    }

    /******************************************** GRID  ************************************************/

    /**
     * Checks whether a message can be sent to the current PTT target.
     */
    public boolean canSendMessage() {
        // Uses the current PTT target, without the SOS bypass.
        return canSendMessage(FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType());
    }

    /**
     * Checks whether a message can be sent to the given target.
     *
     * @param channelId
     * @param channelType
     */
    public boolean canSendMessage(int channelId, int channelType) {
        return canSendMessage(channelId, channelType, false);
    }

    /**
     * Checks in order: connection, SOS bypass, phone call, Grid readiness and target, a Bluetooth
     * restart after a maximum-duration stop, a recording already under way, then the player. Only
     * the connection check and the Grid target mismatch signal a sending error to the user.
     */
    public boolean canSendMessage(int channelId, int channelType, boolean isSOS) {
        boolean canSendMessage = false;

        // #1, can't send message if disconnect
        if (!VoiceOverApplication.isConnected()) {
            Utils.showToast(VoiceOverApplication.getContext(), "Cannot send message because ws is disconnected");
            VPLog.getInstance().logDefault(TAG, "Cannot send message because ws is disconnected");
            VPLog.getInstance().logDefault(TAG, "Reconnect to recover connection.");
            Utils.notifyErrorSending();
            return canSendMessage;
        } else {
            VPLog.getInstance().logDefault(TAG, "App is connected. Can record.");
        }

        if (isSOS) {
            VPLog.getInstance().logDefault(TAG, "Can send message. SOS.");
            return true;
        }

        // #2, if in phone call state
        if (voiceProcessorState.isInPhoneCall()) {
            VPLog.getInstance().logDefault(TAG, "Cannot send message because in phone call");
            return canSendMessage;
        }

        // #3, if grid is ready
        String id = getGridTarget(channelId, channelType);
        if (id != null) {
            if (!GridUtils.checkGridConnectReadiness(mContext)) {
                VPLog.getInstance().logDefault(TAG, "Cannot send message because Grid Not ready");

                return canSendMessage;
            } else {
                LogUtils.LOGV(TAG, "gridId:" + id + " state:" + voiceProcessorState.getLastGridState() + " address:" + voiceProcessorState.getLastGridAddress());
                // A non-zero last Grid state with a known address refuses targets whose Grid id
                // differs; a matching id or an unknown address passes.
                if (voiceProcessorState.getLastGridState() != 0) {
                    if (voiceProcessorState.getLastGridAddress() != null) {
                        if (!id.equals(voiceProcessorState.getLastGridAddress())) {
                            VPLog.getInstance().logDefault(TAG, "Cannot send message because different target + NOT idle. gridId:" + id + " currentAddress:" + voiceProcessorState.getLastGridAddress());
                            Utils.notifyErrorSending();
                            return canSendMessage;
                        }
                    }
                }
            }
        }

        // #4, if busy recording
        if (voiceProcessorState.isBluetoothHeadsetConnectedForRecording() && (System.currentTimeMillis() - lastStopRecordingTimeStamp < 2000)) {
            if (stopRecordingTrigger == StopRecordingTrigger.MAX_RECORD_DURATION) {
                VPLog.getInstance().logDefault(TAG, "Cannot send message because VP prevent double start recording.");
                return canSendMessage;
            }
        }

        // #5 pass those #1 - #4, on very edge case the UI is not synchronized with recording, worst usecase is stop recording.
        if (isRecording()) {
            VPLog.getInstance().logDefault(TAG, "Cannot send message because already on " + voiceProcessorState.getProcessorState());
            return canSendMessage;
        }

        // #6 delegate to voice player, it knows incoming target / can be busy with other target
        return voicePlayer.canSendMessage(channelId, channelType);
    }

    /**
     * Looks up the Grid id in the user table for private types and in the channel table for all
     * others; null when the target isn't stored.
     */
    private String getGridTarget(int id, int channelType) {
        if (channelType == ChannelType.Private_type.getType()) {
            User user = mDBUserAdapter.getUserbyId(id);
            if (user != null) {
                return user.getGridId();
            }
        } else {
            Channel channel = mDBChannelAdapter.getChannelById(id);
            if (channel != null) {
                return channel.getGridId();
            }
        }

        return null;
    }

    /**
     * Skipped when no context is set.
     */
    public void sendBroadcast(Intent intent) {
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }
}
