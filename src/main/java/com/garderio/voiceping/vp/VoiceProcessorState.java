/*
 * Holds the voice processor's shared state in one lazily created instance: connection, processor
 * state and mode, headset flags, last talker, message timestamps and grid state. Changing the
 * push-to-talk target goes through setPTTTarget, which stores the composed id, sends grid
 * broadcasts, posts EventBus events and stops any active recording. Grid broadcasts either enable
 * all channels or disable or narrow them. Each disable or narrow schedules mDigPttEnabler on a
 * background HandlerThread, and it re-enables all channels once PTT has been idle for
 * SAME_PTT_EXPIRATION_TIME. handleChangePTTTargetEvent steps through the stored favorites with
 * spoken feedback. The notification checks weigh busy status, phone calls, speaker mode and
 * recent-traffic timestamps.
 */
package com.garderio.voiceping.vp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.ChangePTTTargetInFocusModeEvent;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.event.PTTTargetUpdateEvent;
import com.garderio.voiceping.event.ProcessorModeChangedEvent;
import com.garderio.voiceping.grid.GridDataManager;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.PhoneCallHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.garderio.voiceping.vp.constant.ProcessorMode;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.vp.tts.TextToSpeechWorker;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VoiceProcessorState {
    /**
     * Window in milliseconds (5000 = 5 s). A target-change press within this time of the previous
     * press moves the target; a later press only reads the current target aloud.
     */
    public static final long CHANGE_CHANNEL_LIMIT_TIME = 5000;
    /**
     * Static, so press timing in handleChangePTTTargetEvent is shared by every instance. Starting
     * at 0 makes the first press ever look far apart, so that press only announces the current
     * target.
     */
    private static long mPrevClickTimeStamp = 0;
    private final String TAG = VoiceProcessorState.class.getSimpleName();

    private boolean isPrivateScreenOn;// remember if private screen's on or not
    private ConnectionState state;
    private ProcessorState processorState;
    private ProcessorMode processorMode;
    private int channelType;
    private int receiverId;
    private boolean isBluetoothHeadsetConnectedForRecording = false;// check if bluetooth headset was connected during recording
    private boolean isBluetoothHeadsetConnected = false;// check if bluetooth headset is connected
    private boolean isWiredHeadsetConnectedForRecording = false;// check if wired headset was connected during recording
    private boolean isWiredHeadsetConnected = false;// check if wired headset is connected
    private int lastGridState;

    /**
     * Last talker stored by setLastTalkingPerson, with -1 meaning none. Used when the current
     * target is not among the favorites, and by the focus-mode alert-sound check.
     */
    private int mLastTalkingPerson_ID = -1;
    private int mLastTalkingPerson_ChannelType = -1;
    /**
     * Second copy of the last talker. handleChangePTTTargetEvent uses it and clears it whenever
     * the current target is found in the favorites.
     */
    private int mLastTalkingPersonForChangeChannel_ID = -1;
    private int mLastTalkingPersonForChangeChannle_ChannelType = -1;
    /**
     * Each pair holds the previous and the latest timestamp, and the setters shift current into
     * last. haveRecent* read the last value; isPhoneInactive reads the current one.
     */
    private long mLastOutgoingTimestamp = 0;
    private long mCurrentOutgoingTimestamp = 0;
    private long mLastIncomingTimestamp = 0;
    private long mCurrentIncomingTimestamp = 0;
    private boolean isScheduleRepeat = false;
    private boolean mIsBadgePingModeEnabled;

    /**
     * Holder class: the instance is built when getInstance first touches Loader, under the JVM's
     * class-initialization lock.
     */
    private static class Loader {
        private static final VoiceProcessorState instance = new VoiceProcessorState();
    }

    public static synchronized VoiceProcessorState getInstance() {
        return Loader.instance;
    }

    /**
     * True only after the latest grid broadcast enabled all channels; updateVpIdleStateIfNeeded
     * acts only in that case.
     */
    private boolean mWasVpIdleLastTime;
    private String lastGridAddress;

    /**
     * Starts a dedicated HandlerThread at priority 5, so delayed mDigPttEnabler checks run off the
     * caller's thread.
     */
    public VoiceProcessorState() {
        HandlerThread gridThread = new HandlerThread("GridThread", 5);
        gridThread.start();
        mHandler = new Handler(gridThread.getLooper());
    }

    public ConnectionState getState() {
        return state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public ProcessorState getProcessorState() {
        return processorState;
    }

    public void setProcessorState(ProcessorState processorState) {
        this.processorState = processorState;
    }

    public ProcessorMode getProcessorMode() {
        return processorMode;
    }

    /**
     * Posts ProcessorModeChangedEvent after the field is written, even when the mode is unchanged,
     * so subscribers calling getProcessorMode see the new value.
     */
    public void setProcessorMode(final ProcessorMode processorMode) {
        this.processorMode = processorMode;
        EventBus.getDefault().post(new ProcessorModeChangedEvent());
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * Writes both values together, with no validation.
     */
    public void setChannelTypeAndId(final int channelType, final int id) {
        this.channelType = channelType;
        this.receiverId = id;
    }

    public boolean isRecording() {
        return ProcessorState.STATE_RECORDING == getProcessorState();
    }

    public boolean isPreparingToRecord() {
        return getProcessorState() == ProcessorState.STATE_PREPARING_TO_RECORD;
    }

    public boolean setPTTTarget(int targetId, int targetType) {
        return setPTTTarget(targetId, targetType, true);
    }

    /**
     * Argument order differs here: composeId takes the type first, then the id.
     */
    public boolean setPTTTarget(int targetId, int targetType, boolean needToNotifyUI) {
        String newPTTComposedId = FavoriteModel.composeId(targetType, targetId);
        return setPTTTarget(newPTTComposedId, needToNotifyUI);
    }

    public boolean setPTTTarget(String newPTTComposedId) {
        return setPTTTarget(newPTTComposedId, true);
    }

    /**
     * @param needToNotifyUI whether to post a PTTTargetUpdateEvent when the target changes
     * @return true if the PTT target was changed
     */
    public boolean setPTTTarget(String newPTTComposedId, boolean needToNotifyUI) {
        // The stored composed id is compared with equals. A new id identical to the current one
        // returns false, with no broadcasts, events or recording stop.
        String prevPTTComposedId = UserDataHelper.getPTTTargetComposedID();
        VPLog.getInstance().logDefault(TAG, "PTT from:" + UserDataHelper.getPTTTargetComposedID() + " to:" + newPTTComposedId);

        if (!prevPTTComposedId.equals(newPTTComposedId)) {
            UserDataHelper.setPTTTargetComposedID(newPTTComposedId);
            // Sends grid broadcasts for the new target and cancels any pending mDigPttEnabler run
            // before the UI event and the recording check.
            broadcastVpIdleStateToDig(newPTTComposedId);

            if (needToNotifyUI) {
                EventBus.getDefault().post(new PTTTargetUpdateEvent());
            }

            // FavoriteModel.getPttTargetId() is called after the new id is stored. A negative id
            // takes the grid-join path, with the grid id looked up from channel type and id.
            if (FavoriteModel.getPttTargetId() < 0) {
                GridDataManager dataManager = GridDataManager.getInstance();
                int channelType = FavoriteModel.getPttTargetChannelType();
                int targetId = FavoriteModel.getPttTargetId();
                String gridId = dataManager.getGridId(channelType, targetId);

                LogUtils.LOGV(TAG, "Enter join command on: " + gridId);
                GridUtils.sendJoinGroupNotification(VoiceOverApplication.getContext(), gridId);
            }

            // An active recording is stopped with the CHANNEL_CHANGE trigger, so recording does
            // not continue across the switch.
            VoicePingProcessor vpService = VoiceOverApplication.getVoicePingProcessor();
            if (vpService != null && vpService.isRecording()) {
                vpService.stopRecording(StopRecordingTrigger.CHANNEL_CHANGE);
            }

            return true;
        }

        return false;
    }

    public String getPTTTargetComposedID() {
        return UserDataHelper.getPTTTargetComposedID();
    }

    public void broadcastVpIdleStateToDig(String pttTargetComposedId) {

        // Expects a composed id that splits into type and id. Integer.parseInt throws
        // NumberFormatException if either part is not a number.
        String[] channelTypeAndTargetId = FavoriteModel.getChannelTypeAndIdFromComposedID(pttTargetComposedId);
        int channelType = Integer.parseInt(channelTypeAndTargetId[0]);
        int newPTTTargetId = Integer.parseInt(channelTypeAndTargetId[1]);

        broadcastVpIdleStateToDig(channelType, newPTTTargetId);
    }

    private void broadcastVpIdleStateToDig(int channelType, int pttTargetId) {
        VPLog.getInstance().logDefault(TAG, "Grid: broadcastVpIdleStateToDig, channelType: " + channelType + ", target ID: " + pttTargetId);
        // Id 0 is treated as an unknown target: nothing is broadcast, and a pending mDigPttEnabler
        // stays in place.
        if (pttTargetId == 0) {
            return;// unknown target
        }

        // Cancelling first keeps at most one pending run; the enable or disable calls below may
        // post a fresh one.
        mHandler.removeCallbacks(mDigPttEnabler);
        Context context = VoiceOverApplication.getContext();

        // Positive ids disable grid PTT on all channels. Negative ids first enable all, then add
        // the target's grid channel when its grid id is non-empty. Example: id 12 disables all; id
        // -3 with a grid id found enables all, then adds that channel, leaving mWasVpIdleLastTime
        // false.
        if (pttTargetId > 0) {
            disableDigForAllChannels(context);
        } else {
            enableDigForAllChannels(context);

            String activeGridId = GridDataManager.getInstance().getGridId(channelType, pttTargetId);
            if (activeGridId != null && !activeGridId.isEmpty()) {
                enableDigForSpecificChannel(context, activeGridId);
            }
        }
    }

    private void enableDigForAllChannels(Context context) {
        // While status is Busy nothing is broadcast, mWasVpIdleLastTime is unchanged and no run is
        // scheduled; the caller's earlier cancel still applies.
        if (UserDataHelper.getStatus() != Status.Busy.getType()) {
            VPLog.getInstance().logDefault(TAG, "Grid: enableDigForAllChannels");
            // Removes all channels before sending the enabled state, so the grid starts from an
            // empty channel list.
            context.sendBroadcast(GridIntentFactory.getRemoveAllChannelsIntent());
            context.sendBroadcast(GridIntentFactory.getUpdateStateIntent(true));

            mWasVpIdleLastTime = true;
            EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG",
                    Utils.getFormattedLogString("S: Enable ALL"), false));
        }
    }

    private void enableDigForSpecificChannel(Context context, String gridId) {
        if (UserDataHelper.getStatus() != Status.Busy.getType()) {
            VPLog.getInstance().logDefault(TAG, "Grid: enableDigForSpecificChannel: " + gridId);
            context.sendBroadcast(GridIntentFactory.getAddChannelIntent(gridId));

            mWasVpIdleLastTime = false;
            // Schedules mDigPttEnabler to fall back to enable-all after SAME_PTT_EXPIRATION_TIME
            // without PTT activity.
            mHandler.postDelayed(mDigPttEnabler, Constants.SAME_PTT_EXPIRATION_TIME);
            EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG",
                    Utils.getFormattedLogString("S: Specific " + gridId), false));
        }
    }

    private void disableDigForAllChannels(Context context) {
        if (UserDataHelper.getStatus() != Status.Busy.getType()) {
            VPLog.getInstance().logDefault(TAG, "Grid: disableDigForAllChannels");
            context.sendBroadcast(GridIntentFactory.getUpdateStateIntent(false));

            mWasVpIdleLastTime = false;
            mHandler.postDelayed(mDigPttEnabler, Constants.SAME_PTT_EXPIRATION_TIME);
            EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG",
                    Utils.getFormattedLogString("S: Disable ALL"), false));
        }
    }

    public void updateVpIdleStateIfNeeded() {
        // Only re-applies when the latest broadcast was enable-all; after a specific or disable
        // broadcast nothing is sent. A negative target narrows to its grid channel, and any other
        // id, including 0, disables all.
        if (mWasVpIdleLastTime) {
            int pttTargetId = FavoriteModel.getPttTargetId();
            if (pttTargetId < 0) {
                int channelType = FavoriteModel.getPttTargetChannelType();
                GridDataManager dataManager = GridDataManager.getInstance();
                String gridId = dataManager.getGridId(channelType, pttTargetId);
                enableDigForSpecificChannel(VoiceOverApplication.getContext(), gridId);
            } else {
                disableDigForAllChannels(VoiceOverApplication.getContext());
            }
        }
    }

    public void setIsBluetoothHeadsetConnectedForRecording(boolean isBluetoothHeadsetConnectedForRecording) {
        this.isBluetoothHeadsetConnectedForRecording = isBluetoothHeadsetConnectedForRecording;
    }

    public void setIsBluetoothHeadsetConnected(boolean isBluetoothHeadsetConnected) {
        this.isBluetoothHeadsetConnected = isBluetoothHeadsetConnected;
    }

    public void setIsWiredHeadsetConnectedForRecording(boolean isConnected) {
        this.isWiredHeadsetConnectedForRecording = isConnected;
    }

    public void setIsWiredHeadsetConnected(boolean isWiredHeadsetConnected) {
        this.isWiredHeadsetConnected = isWiredHeadsetConnected;
    }

    public boolean isWiredHeadsetConnected() {
        // A headset plugged in at recording time counts as connected even after the live flag has
        // cleared.
        return isWiredHeadsetConnected || isWiredHeadsetConnectedForRecording();
    }

    public boolean isBluetoothHeadsetConnectedForRecording() {
        return isBluetoothHeadsetConnectedForRecording;
    }

    public boolean isBluetoothHeadsetConnected() {
        return isBluetoothHeadsetConnected;
    }

    public boolean isWiredHeadsetConnectedForRecording() {
        return isWiredHeadsetConnectedForRecording;
    }

    public boolean isHeadsetConnected() {
        // Only the recording-time flags count here, not the live connection flags.
        return isBluetoothHeadsetConnectedForRecording || isWiredHeadsetConnectedForRecording;
    }

    public void handleChangePTTTargetEvent(ChangePTTTargetEvent event) {
        // In focus mode an extra event is posted, but the change below still goes ahead.
        if (getProcessorMode() == ProcessorMode.MODE_FOCUS) {
            EventBus.getDefault().post(new ChangePTTTargetInFocusModeEvent());
        }
        // The press interval is measured and mPrevClickTimeStamp updated before favorites are
        // loaded. Presses with zero or one favorite therefore also reset the 5-second window.
        long currentClickTimeStamp = System.currentTimeMillis();
        long distance = currentClickTimeStamp - mPrevClickTimeStamp;
        mPrevClickTimeStamp = currentClickTimeStamp;

        // Favorites are read from the database on every press, and their list order defines next
        // and previous.
        List<FavoriteModel> listFavorite = new DBFavoriteAdapter(VoiceOverApplication.getInstance()).getAllRecord();
        int size = listFavorite.size();
        TextToSpeechWorker ttsWorker = TextToSpeechWorker.getInstance();

        int indexOfChangedPerson = -1;
        LogUtils.LOGI("pttChange", "size: " + listFavorite.size());

        if (size == 0) {// I have no favorite then do nothing
            LogUtils.LOGI("pttChange", "no favourite");
            ttsWorker.playTTS("No favourite contact");
        } else if (size == 1) {// I have only one favorite then nothing to change here
            // getId returns the composed id, so this calls the String overload. With one favorite
            // the target is set to it even if it was not selected before.
            setPTTTarget(listFavorite.get(0).getId());

            LogUtils.LOGI("pttChange", "only one favourite");
            ttsWorker.playTTS("There is only one favourite contact");

        } else {// from this point I have at least 2 favorites

            indexOfChangedPerson = getCurrentPTTTargetIndex(listFavorite);
            if (indexOfChangedPerson != -1) {// find the current PTTTarget on my favorite
                // If more than CHANGE_CHANNEL_LIMIT_TIME has passed since the previous press, only
                // the current target is spoken. The return comes before the ForChangeChannel
                // fields are cleared. Example: presses at 0 s and 7 s make the second one only
                // read; another press at 9 s, 2 s later, moves.
                if (distance > CHANGE_CHANNEL_LIMIT_TIME) {// read current PTTTarget then don't read the next
                    ttsName(ttsWorker, listFavorite.get(indexOfChangedPerson));
                    return;
                }

                // Inrico events pick an absolute list position instead of stepping from the
                // current one.
                if (event.isInrico()) {// use inrico
                    int targetId = event.getInricoTargetId();
                    // getInricoTargetId() is 1-based: id 3 selects index 2. Values outside 1..size
                    // give -1 and a "No change" message.
                    indexOfChangedPerson = (targetId >= 1 && targetId <= size) ? targetId - 1 : -1;
                } else  // never use inrico
                    if (mLastTalkingPersonForChangeChannel_ID != -1
                            && mLastTalkingPersonForChangeChannle_ChannelType != -1
                            && !(FavoriteModel.composeId(mLastTalkingPersonForChangeChannle_ChannelType, mLastTalkingPersonForChangeChannel_ID)).equals(getPTTTargetComposedID())) {// need to move to last talking person
                        // Jumps to the last talker from setLastTalkingPerson when it differs from
                        // the current target. If that talker is not a favorite, getIndexOf gives
                        // -1 and the user hears No change.
                        indexOfChangedPerson = getIndexOf(mLastTalkingPersonForChangeChannle_ChannelType, mLastTalkingPersonForChangeChannel_ID, listFavorite);
                        LogUtils.LOGI("pttChange", "move to last talking one");
                    } else {// not inrico and not moving to last talking one
                        if (event.isNextIsTarget()) {// read next
                            // Wraps at both ends: with 4 favorites, next from index 3 goes to 0,
                            // and previous from 0 goes to 3.
                            if (indexOfChangedPerson == listFavorite.size() - 1) {
                                indexOfChangedPerson = 0;
                            } else {
                                indexOfChangedPerson++;
                            }
                        } else {// read prev
                            if (indexOfChangedPerson == 0) {
                                indexOfChangedPerson = listFavorite.size() - 1;
                            } else {
                                indexOfChangedPerson--;
                            }
                        }
                    }
                // Cleared after every move decision, so a remembered talker is jumped to at most
                // once.
                mLastTalkingPersonForChangeChannel_ID = -1;
                mLastTalkingPersonForChangeChannle_ChannelType = -1;
            } else {// can't find my current PTTTarget on the favorite list then reset it to first or last
                LogUtils.LOGI("pttChange", "current = -1");

                // The current target is not in the favorites. The remembered talker is used once
                // and then reset; a talker who is not a favorite yields -1.
                if (mLastTalkingPerson_ID != -1 && mLastTalkingPerson_ChannelType != -1) {// check if I remembered last talking one
                    indexOfChangedPerson = getIndexOf(mLastTalkingPerson_ChannelType, mLastTalkingPerson_ID, listFavorite);
                    mLastTalkingPerson_ChannelType = mLastTalkingPerson_ID = -1;
                    LogUtils.LOGI("pttChange", "move to last talking one then reset to -1");
                } else {// don't remember last talking one so move to first or last one
                    if (event.isNextIsTarget()) {// read next
                        indexOfChangedPerson = 0;
                    } else {// read prev
                        indexOfChangedPerson = listFavorite.size() - 1;
                    }
                }
            }
            // Any -1 left by the branches above ends in a spoken No change instead of a target
            // switch.
            if (indexOfChangedPerson != -1) {
                FavoriteModel model = listFavorite.get(indexOfChangedPerson);
                setPTTTarget(model.getId());
                ttsName(ttsWorker, model);
            } else {
                ttsWorker.playTTS("No change");
            }
        }
    }

    /**
     * Linear search by composed id that returns the first match or -1; getIndexOf does the same
     * for a given type and id.
     */
    public int getCurrentPTTTargetIndex(List<FavoriteModel> list) {
        String current = getPTTTargetComposedID();
        LogUtils.LOGI("pttChang", "composed ID: " + current);

        for (int i = 0; i < list.size(); i++) {
            if (current.equals(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexOf(int channelType, int id, List<FavoriteModel> list) {
        String current = FavoriteModel.composeId(channelType, id);
        LogUtils.LOGI("pttChang", "composed ID: " + current);

        for (int i = 0; i < list.size(); i++) {
            if (current.equals(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void ttsName(TextToSpeechWorker ttsWorker, FavoriteModel model) {
        String fullName = model.getName();
        int type = model.getType();
        // Group types get the word channel appended; other types are spoken as the name plus a
        // trailing space.
        ttsWorker.playTTS(fullName + " " + (type == ChannelType.Group_type.getType() ? "channel" : ""));
    }

    public void readCurrentPTTTargetName() {
        DBFavoriteAdapter adapter = new DBFavoriteAdapter(VoiceOverApplication.getInstance());
        // Looks up the stored target in the favorites database. A target that is not a favorite is
        // only logged, and nothing is spoken.
        FavoriteModel presentPTTTargetModel = adapter.findFavoriteById(getPTTTargetComposedID());
        if (presentPTTTargetModel != null) {
            LogUtils.LOGI("PTTTarget", "VoiceProcessorState readCurrentPTTTargetName read current PTT Target");
            ttsName(TextToSpeechWorker.getInstance(), presentPTTTargetModel);
        } else {
            LogUtils.LOGI("PTTTarget", "VoiceProcessorState readCurrentPTTTargetName PTT Target null");
        }
    }

    public void setPrivateScreenOn(boolean isOnNow) {
        isPrivateScreenOn = isOnNow;
    }

    public boolean isPrivateScreenOn() {
        return isPrivateScreenOn;
    }

    public boolean canAutoPlayMessage() {
        LogUtils.LOGI("Boot", "ProcessorState canAutoPlayMessage UserDataHelper.getStatus(): " + UserDataHelper.getStatus());
        LogUtils.LOGI("Boot", "ProcessorState canAutoPlayMessage Status.Busy.getType(): " + Status.Busy.getType());

        // Auto-play is allowed for any status other than Busy.
        return UserDataHelper.getStatus() != Status.Busy.getType();
    }

    public boolean isInPhoneCall() {
        return PhoneCallHelper.getInstance().havingPhoneCall();
    }

    /**
     * Fills both last-talker pairs; handleChangePTTTargetEvent clears them on different paths.
     */
    public void setLastTalkingPerson(int channelType, int id) {
        mLastTalkingPerson_ChannelType = channelType;
        mLastTalkingPerson_ID = id;
        mLastTalkingPersonForChangeChannel_ID = id;
        mLastTalkingPersonForChangeChannle_ChannelType = channelType;
    }

    public void setCurrentOutgoingTimestamp(long currentTimestamp) {
        // Shifts the previous current value into last, so haveRecentOutgoing tests the send before
        // the latest one.
        this.mLastOutgoingTimestamp = this.mCurrentOutgoingTimestamp;
        this.mCurrentOutgoingTimestamp = currentTimestamp;
    }

    public void setCurrentIncomingTimestamp(long currentTimestamp) {
        this.mLastIncomingTimestamp = this.mCurrentIncomingTimestamp;
        this.mCurrentIncomingTimestamp = currentTimestamp;
    }

    public boolean haveRecentOutgoing() {
        // The window is 2 * 60 * 1000 = 120000 ms, inclusive. Example: sends at t=0 and t=100000;
        // at t=200000 the last value is 0, the gap of 200000 exceeds 120000, so false. With the
        // initial 0 timestamp the result is false.
        return System.currentTimeMillis() - mLastOutgoingTimestamp <= 2 * 60 * 1000;
    }

    public boolean haveRecentIncoming() {
        return System.currentTimeMillis() - mLastIncomingTimestamp <= 2 * 60 * 1000;
    }

    boolean needToVibrateWhenNewMessageComing() {
        // Checks run in order. Earpiece mode (speaker mode 0) or global mute vibrate even during a
        // phone call. Otherwise a call, the private screen or traffic in the last two minutes
        // suppresses vibration.
        if (UserDataHelper.getSpeakerMode() == 0) {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing ear spk mode -> true");
            return true;
        } else if (UserDataHelper.isGlobalMute()) {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing global mute -> true");
            return true;
        } else if (PhoneCallHelper.getInstance().havingPhoneCall()) {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing phone call -> false");
            return false;
        } else if (isPrivateScreenOn()) {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing private screen 's on -> false");
            return false;
        } else if (haveRecentIncoming() || haveRecentOutgoing()) {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing outgoing: " + haveRecentIncoming() + " incoming: " + haveRecentOutgoing() + " -> false");
            return false;
        } else {
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToVibrateWhenNewMessageComing no recent outgoing, incoming -> true");
            return true;
        }
    }

    public boolean needToPlayAlertSoundWhenNewMessageComing() {
        // Busy status and phone calls silence the alert first. After that, focus mode depends on
        // the talker, and any other mode, including an unset one, depends on recent traffic.
        if (UserDataHelper.getStatus() == Status.Busy.getType()) {// if I am busy
            LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing busy mode -> false");
            return false;
        } else {// if not busy
            if (PhoneCallHelper.getInstance().havingPhoneCall()) {// if having phonecall
                LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing having phone call -> false");
                return false;// don't play alert sound
            } else {// I don't have phone call
                if (processorMode == ProcessorMode.MODE_FOCUS) {// under focus mode
                    String currentPTTTargetComposedId = UserDataHelper.getPTTTargetComposedID();
                    // With no talker recorded this composes -1 and -1, which is compared like any
                    // other id.
                    String lastTalkingComposedId = FavoriteModel.composeId(mLastTalkingPerson_ChannelType, mLastTalkingPerson_ID);

                    if (currentPTTTargetComposedId.equals(lastTalkingComposedId)) {// if last talking person same with current PTT target
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing focus mode current target -> false");
                        return false;// don't play alert sound
                    } else {// if last talking person different from current PTT target
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing busy mode other target -> true");
                        return true;// play alert sound
                    }
                } else {// under adhoc mode
                    // Any send or receive within the window, judged by the last timestamps,
                    // suppresses the alert; with none it plays.
                    if (haveRecentOutgoing() || haveRecentIncoming()) {// if have some communications recently
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing adhoc incoming: " + haveRecentIncoming());
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing adhoc outgoing: " + haveRecentOutgoing());
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing adhoc mode -> false");
                        return false;// don't play alert sound
                    } else {// if have no communications recently
                        LogUtils.LOGI("Vibrate", "VoiceProcessorState needToPlayAlertSoundWhenNewMessageComing adhoc mode no outgoing, incoming -> false");
                        return true;// play alert sound
                    }
                }
            }
        }
    }

    public boolean isPhoneInactive() {
        // Uses the current timestamps and a strict 120000 ms limit, unlike haveRecentIncoming and
        // haveRecentOutgoing. In the earlier example, at t=200000 the current send at 100000 is
        // 100000 ms old, so the phone counts as active.
        boolean haveRecentOutgoing = System.currentTimeMillis() - mCurrentOutgoingTimestamp < 2 * 60 * 1000;
        boolean haveRecentIncoming = System.currentTimeMillis() - mCurrentIncomingTimestamp < 2 * 60 * 1000;

        if (haveRecentOutgoing) {
            LogUtils.LOGI("MissedMsg", "VoiceProcessorState isPhoneInactive haveRecentOutgoing, return false");
            return false;
        } else if (haveRecentIncoming) {
            LogUtils.LOGI("MissedMsg", "VoiceProcessorState isPhoneInactive haveRecentIncoming, return false");
            return false;
        } else if (VoiceOverApplication.getInstance().isScreenOn()) {
            LogUtils.LOGI("MissedMsg", "VoiceProcessorState isPhoneInactive screen on, return false");
            return false;
        } else {
            LogUtils.LOGI("MissedMsg", "VoiceProcessorState isPhoneInactive true");
            return true;
        }

    }

    public boolean isScheduleRepeat() {
        return isScheduleRepeat;
    }

    public void setIsScheduleRepeat(boolean isScheduleRepeat) {
        this.isScheduleRepeat = isScheduleRepeat;
    }

    public void changePttTargetAndReadOutTheNameIfNeed(String composedId) {
        VPLog.getInstance().logDefault(TAG, "defaultchannel changeptttarget");

        String[] channelTypeAndTargetId = FavoriteModel.getChannelTypeAndIdFromComposedID(composedId);
        // A composed id that does not split into exactly two parts leaves the target unchanged.
        // Otherwise the parts go through Integer.parseInt, which throws on non-numeric text.
        if (channelTypeAndTargetId.length != 2) {
            VPLog.getInstance().logDefault(TAG, "defaultchannel dont change the ptttarget");
            return;
        }

        int channelType = Integer.parseInt(channelTypeAndTargetId[0]);
        int id = Integer.parseInt(channelTypeAndTargetId[1]);
        VPLog.getInstance().logDefault(TAG, "defaultchannel fixed! change the ptt target");
        // The boolean result is not used here.
        changePttTargetAndReadOutTheNameIfNeed(id, channelType);
    }

    public boolean changePttTargetAndReadOutTheNameIfNeed(int id, int channelType) {
        String newPTTComposedId = FavoriteModel.composeId(channelType, id);
        VoiceOverApplication.getInstance();
        // setPTTTarget notifies the UI. Only a real change goes on to record the PTT active time,
        // which mDigPttEnabler checks, and to speak the new name.
        boolean hasPttTargetChanges = setPTTTarget(newPTTComposedId);
        if (hasPttTargetChanges) {
            VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
            UserDataHelper.setPTTTargetComposedID(newPTTComposedId);
            readCurrentPTTTargetName();
            return true;
        } else {
            VPLog.getInstance().logDefault(TAG, "defaultchannel changePttTargetAndReadOutTheNameIfNeed PTT Target doesn't change, do nothing");
            return false;
        }
    }

    // handle local grid state
    private final Runnable mDigPttEnabler = new Runnable() {
        @Override
        public void run() {
            // Runs on the GridThread handler. If the last PTT activity is older than
            // SAME_PTT_EXPIRATION_TIME, it enables all channels. Otherwise it reposts itself with
            // a delay equal to the elapsed msDiff: 1000 ms after activity, it checks again 1000 ms
            // later.
            long msDiff = System.currentTimeMillis() - VoicePingProcessor.getLastPTTActiveTime();
            if (msDiff > Constants.SAME_PTT_EXPIRATION_TIME) {
                enableDigForAllChannels(VoiceOverApplication.getContext());
            } else {
                mHandler.removeCallbacks(mDigPttEnabler);
                mHandler.postDelayed(mDigPttEnabler, msDiff);
            }
        }
    };

    /**
     * Assigned once in the constructor; it is the only handler used to post and cancel
     * mDigPttEnabler.
     */
    private final Handler mHandler;

    /**
     * Returns this so setters can be chained; the value is only stored and read back.
     */
    public VoiceProcessorState setLastGridState(int gridState) {
        lastGridState = gridState;
        LogUtils.LOGV(TAG, "setLastGridState:" + gridState);

        return this;
    }

    public int getLastGridState() {
        return lastGridState;
    }

    public VoiceProcessorState setLastGridAddress(String address) {
        lastGridAddress = address;

        return this;
    }

    public String getLastGridAddress() {
        return lastGridAddress;
    }


}
