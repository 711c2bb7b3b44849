/*
 * Receives the start, audio and stop packets of incoming conversations, keeps them in a list and
 * decides which one plays on the streaming Player, the M4aPlayer or the text-to-speech worker.
 * startTalking creates a Conversation and runs the collision and availability checks.
 * onAudioMessage stores each payload and streams it while its conversation is the one playing, and
 * stopTalking saves, acknowledges and removes it. When several senders reach the current PTT
 * target at once, the larger sender id wins and the others are marked as from a smaller id, which
 * isSatisfiedToBePlayed rejects. Playback end returns through onStopListener, and
 * playQueuedConversationIfAny picks the next waiting conversation.
 */
package com.garderio.voiceping.vp;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.audio.M4aPlayer;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.audio.onStopListener;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.ChangePTTTargetInFocusModeEvent;
import com.garderio.voiceping.event.FinishTextHistoryPlayingEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.event.VolumeEvent;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.PhoneCallHelper;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Conversation;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.vp.constant.MessageType;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.vp.tts.TextToSpeechWorker;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is to play or playback the {@link com.garderio.voiceping.model.Conversation}
 */
public class VoicePlayer implements onStopListener {
    private static final String TAG = VoicePlayer.class.getSimpleName();

    /**
     * Bundle keys that generateMessage uses to tag each android.os.Message sent to the Player with
     * the sender, target, channel type and history flag. The message id key is added only for
     * history messages.
     */
    public static final String EXTRAS_SENDER_USER_ID = "sender";
    public static final String EXTRAS_TARGET_ID = "target";
    public static final String EXTRAS_CHANNEL_TYPE = "channelType";
    public static final String EXTRAS_FROM_HISTORY = "history";
    public static final String EXTRAS_MESSAGE_ID = "messageId";

    /**
     * Largest gap, in milliseconds, between the start times of a new live conversation and the one
     * now playing for the same PTT target that still counts as a collision. isAvailableForPlay
     * returns true at once for a larger gap, for example 2,500 ms.
     */
    public static final int MAX_TIME_DIFF_FOR_COLLIDED_MESSAGE = 2000;

    /**
     * Streaming player for encoded frames. hardResetPlayer replaces it with a new instance, so
     * code must read this field each time rather than keep a reference to an older player.
     */
    private Player player;
    private M4aPlayer m4aPlayer;
    /**
     * Conversations added by startTalking and not yet removed. A packet is matched to its entry
     * through Message.equals. Entries leave through stopTalking, onReceiveStopTalking,
     * startPlaying for non-audio content, stopPlayingMessage or checkForAbnormalConversation.
     */
    private List<Conversation> conversations;
    private PlayerListener mListener;
    /**
     * Owning processor, used here to stop recording, re-inject a start-talking message, fetch
     * offline messages and schedule or cancel the default-channel change.
     */
    private VoicePingProcessor mVoicePingProcessor;
    private VoiceProcessorState voiceProcessorState;

    private TextToSpeechWorker mTTSWorker ;
    private MessageSender messageSender;

    /**
     * Set only by playConversation, and only for live messages. It records whether that message
     * matched the PTT target. When it is false, onReceiveStopTalking reads the PTT target name
     * back after the playing conversation stops.
     */
    private boolean isSamePTT = true;

    /**
     * Message of the item now playing. setIsPlaying sets it; stopPlayingMessage and
     * onReceiveStopTalking clear it. stopPlayingMessage checks its messageType to choose between
     * stopping text-to-speech and stopping the audio players.
     */
    private Message mCurrentMessageInPlay;
    /**
     * Conversation last handed to startPlaying. It is never cleared, so the interrupt methods,
     * stopPlayingMessage and the collision checks still reach it after its playback ends.
     */
    private Conversation mCurrentConversation;
    /**
     * Audio packets played for the current conversation since startPlaying reset it to zero. It is
     * compared with NUMBER_OF_PACKET_PLAYED_TO_SHOW_TALKER both to raise the app once and to arm
     * the unresponsive-player check.
     */
    private int packetCounter = 0;
    private long lastPlayerReset = -1;

    /**
     * 611 ms of audio expressed in packets and rounded up. For example, with 20 ms per frame and 5
     * frames per package, 611 / 20 = 30.55 frames, / 5 = 6.11, so 7 packets.
     */
    private static final int NUMBER_OF_PACKET_PLAYED_TO_SHOW_TALKER = (int) Math.ceil(((611.0 / AudioParams.MILLISECOND_PER_FRAME) / VoiceOverApplication.getIntegerResource(R.integer.frames_per_package)));

    /**
     * Silence, in milliseconds, after which checkForAbnormalConversation treats a live audio
     * conversation as having lost its stop-talking packet.
     */
    private static final int MESSAGE_INTERVAL_THRESHOLD = 5000;// 5 sec

    /**
     * Passes itself to the text-to-speech worker and to both players as their stop listener, takes
     * the shared processor state, and registers on the default EventBus so that onEventMainThread
     * receives VolumeEvent. destroy must be called later to unregister.
     */
    public VoicePlayer(VoicePingProcessor voicePingProcessor, MessageSender messageSender, PlayerListener listener) {
        this.mTTSWorker = TextToSpeechWorker.getInstance();
        mTTSWorker.setOnstopListener(this);
        player = new Player(this);
        voiceProcessorState = VoiceProcessorState.getInstance();
        conversations = new ArrayList<>();
        this.messageSender = messageSender;
        this.mListener = listener;
        this.mVoicePingProcessor = voicePingProcessor;
        this.m4aPlayer = new M4aPlayer(this);
        VPLog.getInstance().logDefault(TAG, "AW_BothTalk number of minimum package played to show the talker:" + NUMBER_OF_PACKET_PLAYED_TO_SHOW_TALKER);
        EventBus.getDefault().register(this);
        // Runs last, after all fields are set. It may broadcast an idle state for a stored PTT
        // target whose activity window has expired.
        checkGridOnStart();
    }

    /**
     * Getting conversation info ASAP when start talking is received. Most of this info will be used in next packages
     *
     * @param message
     */
    public void startTalking(Message message) {
        if (message == null) return;

        // A start packet that matches a conversation not yet in status 3 (which the logs below
        // call STOP) is a duplicate and is dropped. If the match has already stopped, the loop
        // goes on and a new conversation is created for the repeat.
        for (Conversation conversation : conversations) {
            if (conversation.getMessage().equals(message)) {
                if (conversation.getStatus() != 3) {
                    // already received START TALKING from this sender, nothing to do
                    VPLog.getInstance().logDefault(TAG, "Receiving dual start talking. Doing nothing. S:" + message.senderUserId);
                    return;
                }
            }
        }

        // The conversation is added before the availability check because isAvailableForPlay may
        // call stopRecordAndPlayBiggestId, which searches this list for collided entries,
        // including this one.
        Conversation conversation = new Conversation();
        conversation.startTalking(message);
        conversations.add(conversation);

        Message receivedMessage = conversation.getMessage();

        if (isAvailableForPlay(conversation)) {
            // A new arrival that may play pre-empts a history message that is playing. Passing
            // true also removes that history conversation from the list.
            if( isPlayingHistoryMessage() ) {
                VPLog.getInstance().logDefault(TAG,"AW_Player stop playing message because is currently playing history message");
                stopPlayingMessage(true);
            }
            playConversation(conversation);

            // mark message is READ
            if( receivedMessage.fromHistory
                    && !receivedMessage.isRead
                    && receivedMessage.senderUserId != UserDataHelper.getUserId()) {
                DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
                dbRecordAdapter.updateUnread(receivedMessage.getTargetId(), receivedMessage.channelType, receivedMessage.timeStamp);
                NotificationHelper.getInstance().deQueue(receivedMessage.senderUserId, receivedMessage.receiveChannelId, receivedMessage.channelType);
            }
        } else {
            // A conversation that cannot play stays in the list. For a live message during a call
            // it is flagged as interrupted, which isNeedToRemoveWhenStopTaking later reports, and
            // no sound plays.
            if (!receivedMessage.fromHistory) {
                LogUtils.LOGI("PhoneCall", "VoicePlayer startTalking not available for play, isNeedToRemoveTextMessageFromQueueIfCanNotPlay = false, not history message");
                String phoneState = PhoneCallHelper.getInstance().getPhoneState();
                LogUtils.LOGI("PhoneCall", "VoicePlayer startTalking phone state: " + phoneState);
                if (!TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                    LogUtils.LOGI("PhoneCall", "VoicePlayer startTalking new message when in phone call, mark interrupted by phone call");
                    LogUtils.LOGI("Boot", "VoicePlayer startTalking new message when in phone call, mark interrupted by phone call");
                    conversation.setIsInterruptedBecauseOfPhoneCall(true);
                    return;
                }

                // Outside a call, the incoming-message sound plays only when the message targets
                // something other than the current PTT target, the notification resource is
                // enabled, the user status is not Busy and the group is not muted.
                String newTargetId = FavoriteModel.composeId(message.channelType, message.getTargetId());
                String currentPTT = UserDataHelper.getPTTTargetComposedID();

                if (!newTargetId.equals(currentPTT) && VoiceOverApplication.getBooleanResource(R.bool.enable_incoming_message_notification)) {
                    VPLog.getInstance().logDefault(TAG, "Notification. User status:" + UserDataHelper.getStatus() + " isFromMutedGroup:" + isFromMutedGroup(message));
                    if (UserDataHelper.getStatus() != Status.Busy.getType()) {
                        if (!VoicePlayer.isFromMutedGroup(message)) {
                            NotificationSoundPlayer.getInstance().playIncomingMessageSound();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether a newly started conversation may play now, and marks collisions as a side
     * effect. While the user records, or prepares to record, to the same PTT target, a sender for
     * which isFromSmallerId holds loses and recording continues. Otherwise recording is stopped
     * through stopRecordAndPlayBiggestId and true is returned.
     */
    private boolean isAvailableForPlay(Conversation conversation) {
        boolean available = true;
        Message receivedMessage = conversation.getMessage();
        if ((voiceProcessorState.isRecording() || voiceProcessorState.isPreparingToRecord()) &&
                (isSameWithPTTTarget(conversation.getMessage()))) {
            conversation.isCollided = true;

            if (conversation.isFromSmallerId()) {
                VPLog.getInstance().logDefault(TAG, "Receive smaller, continue record. S:" + receivedMessage.senderUserId + " T:" + receivedMessage.getTargetId());
                available = false;
            } else {
                VPLog.getInstance().logDefault(TAG, "Receive bigger, stop record. S:" + receivedMessage.senderUserId + " T:" + receivedMessage.getTargetId());
                stopRecordAndPlayBiggestId();
            }
        } else {
            // A history message outside a recording collision stays available without any further
            // checks.
            if (receivedMessage.fromHistory) {// this is history message
                VPLog.getInstance().logDefault(TAG, "Played, history message.");
            } else {
                // For a live message to the current PTT target while another live message plays,
                // the start times decide. Starts at 10,000 and 11,500 give 1,500, so both are
                // marked collided before the normal checks. A start at 12,500 gives 2,500, which
                // returns true at once and skips isSatisfiedToBePlayed.
                if (isPlayingLiveMessage() && isSameWithPTTTarget(receivedMessage)) {
                    long diff = conversation.getStartTime() - mCurrentConversation.getStartTime();
                    VPLog.getInstance().logDefault(TAG, "Multi sender diff:" + diff + " S:" + receivedMessage.senderUserId + " T:" + receivedMessage.getTargetId() + " CS:" + mCurrentMessageInPlay.senderUserId + " CT:" + mCurrentMessageInPlay.getTargetId() + " PTT:" + FavoriteModel.getPttTargetId());
                    if (diff > MAX_TIME_DIFF_FOR_COLLIDED_MESSAGE) {
                        VPLog.getInstance().logDefault(TAG, "Played, might not a collided. Playing this message with diff:" + diff);
                        return available;
                    } else {
                        conversation.isCollided = true;
                        mCurrentConversation.isCollided = true;
                    }
                }
                available = isSatisfiedToBePlayed(conversation);
            }
        }

        return available;
    }

    /**
     * True only for the group channel type with a muted receiving channel, so a private message is
     * never treated as muted here.
     */
    public static boolean isFromMutedGroup(Message message) {
        boolean result = message.channelType == ChannelType.Group_type.getType() && UserDataHelper.isChannelMuted(message.receiveChannelId);
        return result;
    }

    /**
     * Routes one audio packet to the first conversation, matched by message equality, that is not
     * in status 3. The payload is always stored with putData. It is also sent to the player only
     * when this conversation is the one playing.
     */
    public void onAudioMessage(Message message) {
        for (Conversation conversation : conversations) {
            if (conversation.getMessage().equals(message) && conversation.getStatus() != 3) {
                conversation.putData(message);
                if (conversation.isPlayingMessage()) {
                    byte[] audioBytes = message.payload;
                    LogUtils.LOGV("", "Play S:" + message.senderUserId + " T:" + message.getTargetId());
                    playByteArray(audioBytes,message);
                    LogUtils.LOGV(TAG,"packageCounter:"+packetCounter);
                    packetCounter++;
                    // Because the test is for equality, the app is brought forward at most once
                    // per conversation, and only if the show_whos_talking preference is on.
                    if(packetCounter == NUMBER_OF_PACKET_PLAYED_TO_SHOW_TALKER){
                        if(Remember.getBoolean("show_whos_talking",false)){
                            Utils.bringToForegroundIfNecessary();
                        }
                    }

                    // This check runs only after the talker threshold has been passed and once the
                    // player reports a last-write timestamp other than -1. The gap is the
                    // current time minus the player's last good write. A current time of
                    // 10,000 with a last write at 6,000 gives 4,000, which is over 3,500, so the
                    // player is reset.
                    if(player.getLastCorrectWrittenBytesTimeStamp() != -1 && packetCounter > NUMBER_OF_PACKET_PLAYED_TO_SHOW_TALKER){
                        long diff = System.currentTimeMillis() - player.getLastCorrectWrittenBytesTimeStamp();

                        if( diff > 3500){
                            VPLog.getInstance().logDefault(TAG,"Player unresponsive for "+diff+" ms");
                            hardResetPlayer();
                        }else{
                            LogUtils.LOGV(TAG,"playerUnresponsiveTime:"+diff);
                        }
                    }
                } else {
                    // A conversation that is not playing can take over only if it targets the
                    // current PTT target. If something plays, a larger sender id wins: the current
                    // conversation is marked collided and from a smaller id, stopped without
                    // removal, and the newcomer plays. A smaller or equal id keeps storing data.
                    // If nothing plays, isAvailableForPlay decides.
                    if (isSameWithPTTTarget(message)) {// available for be played
                        if (isPlaying()) {//playing another message

                            if( mCurrentMessageInPlay != null && message.senderUserId > mCurrentMessageInPlay.senderUserId){// switch to bigger id
                                logConversation(conversation, "AW_BothTalk playing because from bigger id:" + message.senderUserId + " current:" + mCurrentMessageInPlay.senderUserId);
                                mCurrentConversation.setCollidedAndFromSmallerId(true);
                                mCurrentConversation.isCollided = true;
                                stopPlayingMessage(false);
                                playConversation(conversation);
                            }

                        } else {// available for play
                            if( isAvailableForPlay(conversation)) {
                                VPLog.getInstance().logDefault(TAG, "Play triggered from onAudioMessage");
                                playConversation(conversation);
                            }
                        }
                    }
                }
                // Returning here means one packet never reaches two conversations.
                return;
            }
        }

        // we missed start talking, fetch it manually
        if( message.channelType == ChannelType.Group_type.getType() ) {
            onMissedStartTalkingMessageOfGroup( message );
        }
    }

    /**
     * Called when a larger sender id collides with the user's own recording. Recording stops with
     * the INCOMING_BIGGER_ID trigger, a toast reports the send error, and the largest waiting
     * collided conversation plays. When none qualifies but the current conversation is playing,
     * the processor state is set back to playing.
     */
    public void stopRecordAndPlayBiggestId() {
        mVoicePingProcessor.stopRecording(false, true, StopRecordingTrigger.INCOMING_BIGGER_ID);
        Utils.notifyErrorSendingWithToast( VoiceOverApplication.getContext());

        // let's play the biggest id of the collided messages
        Conversation conversation = getBiggestConversationIdAmongstCollided();
        if( conversation != null ) {
            logConversation(conversation, "AW_BothTalk play biggest:");
            playConversation(conversation);
        } else {// here we have the case of a collided message from smaller id, but at the same time we started processing another small id.
            VPLog.getInstance().logDefault(TAG, "AW_BothTalk NO biggest conversation. Processor state:" + voiceProcessorState.getProcessorState());
            logConversation(mCurrentConversation, "AW_BothTalk currently played: ");

            if( mCurrentConversation != null && mCurrentConversation.isPlayingMessage()) {
                voiceProcessorState.setProcessorState(ProcessorState.STATE_PLAYING);
                logConversation( mCurrentConversation , "AW_BothTalk changed vp state to playing, to prevent research for biggest id. No need to do anything, since it's already playing a conversation.");
            }
        }
    }

    // this method gets the biggest id amongst the collided. However, if that conversation is
    // currently playing, we will not play anything
    private Conversation getBiggestConversationIdAmongstCollided() {
        // Starting at Integer.MIN_VALUE lets any sender id win the first comparison. The strict
        // greater-than keeps the first of equal ids in list order.
        int currentBiggest = Integer.MIN_VALUE;
        Conversation currentConversation = null;

        // get the currently collided and get the biggest id;
        for (Conversation conversation : conversations) {
            Message message = conversation.getMessage();

            // A candidate must be collided, not playing, for the current PTT target, not in status
            // 3 and never played. For example, collided senders 7 and 12, with 12 not yet played,
            // yield 12.
            if( message != null
                    && conversation.isCollided
                    && message.senderUserId > currentBiggest
                    && !conversation.isPlayingMessage()
                    && isSameWithPTTTarget(message)
                    && conversation.getStatus() != 3
                    && !conversation.hasBeenPlayed){
                currentBiggest = message.senderUserId;
                currentConversation = conversation;
            }
        }

        // we got the biggest! the rest we should mark this as from smaller id.
        if( currentConversation != null ) {
            // Every other collided conversation for the PTT target, including ones that are
            // playing or already stopped, is then marked as from a smaller id.
            // isSatisfiedToBePlayed rejects such a conversation, and onReceiveStopTalking saves it
            // as collided and read.
            for (Conversation conversation : conversations) {
                Message message = conversation.getMessage();
                if( message != null
                        && conversation.isCollided
                        && message.senderUserId != currentBiggest
                        && isSameWithPTTTarget(message)  )
                    conversation.setCollidedAndFromSmallerId(true);
            }
        }
        return currentConversation;
    }

    /**
     * Builds a start-talking message from the audio packet's sender, channel type and receiving
     * channel, with content type 0 and errorType 1. It feeds that message to the processor as if
     * it had arrived. errorType 1 is the value onReceiveStopTalking answers with
     * fetchOfflineMessage.
     */
    private void onMissedStartTalkingMessageOfGroup(Message message) {
        Message fakeStartTalkingMessage = new Message();
        fakeStartTalkingMessage.contentType = 0;
        fakeStartTalkingMessage.channelType = message.channelType;
        fakeStartTalkingMessage.messageType = MessageType.StartTalking.getType();
        fakeStartTalkingMessage.senderUserId = message.senderUserId;
        fakeStartTalkingMessage.receiveChannelId = message.receiveChannelId;
        fakeStartTalkingMessage.errorType = 1;

        mVoicePingProcessor.processMessage(fakeStartTalkingMessage);

        VPLog.getInstance().logDefault(TAG, "Process missed. S:" + message.senderUserId + " T:" + message.getTargetId());
    }

    /**
     * Finds the open conversation for a stop packet, records the stop and runs the save and
     * acknowledgement logic. A conversation for the current PTT target that was neither played nor
     * collided keeps its data and stays where playQueuedConversationIfAny can find it. All others
     * release their data and leave the list. The return right after the removal keeps the for-each
     * iterator from advancing over a changed list.
     */
    public void stopTalking(Message message) {
        for (Conversation conversation : conversations) {
            if (conversation.getMessage().equals(message) && conversation.getStatus() != 3) {
                conversation.stopTalking(message);
                onReceiveStopTalking(conversation,false);

                if( isSameWithPTTTarget(message)
                        && !conversation.hasBeenPlayed // previously
                        && !conversation.isCollided) {// currently
                    logConversation(conversation,"AW_Player conversation is NOT released and removed");
                }else {
                    conversation.releaseData();
                    conversations.remove(conversation);
                }
                return;
            }
        }
    }

    /**
     * Returns true when auto play is off, the group is muted, a phone call interrupted the message
     * or the user stopped it. The checks run in that order and the first match wins. Only the echo
     * branch of onReceiveStopTalking uses the result. The local TAG hides the class TAG, so these
     * lines log under Pause.
     */
    private boolean isNeedToRemoveWhenStopTaking(Conversation conversation){
        String TAG = "Pause";
        if( voiceProcessorState.canAutoPlayMessage() == false ){
            LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking can not autoPlay -> return true");
            return true;
        }else{
            LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking can autoPlay -> cont checking");
            Message message = conversation.getMessage();
            if( message != null
                    && message.channelType == ChannelType.Group_type.getType()
                    && UserDataHelper.isChannelMuted(message.receiveChannelId)){
                LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking group is muted -> return true");
                return true;
            }else{
                LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking NOT group msg or group but not be muted -> cont checking");
            }
            if( conversation.isInterruptedBecauseOfPhoneCall()){
                LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking interrupted by phone call -> return true");
                return true;
            }else{
                LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking NOT interrupted by phone call -> cont checking");
                if( conversation.isStoppedBecauseOfUser()){
                    LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking stopped by user -> return true");
                    return true;
                }
            }
        }

        LogUtils.LOGI(TAG,"VoicePlayer isNeedToRemoveWhenStopTaking return false");
        return false;
    }

    private void onReceiveStopTalking(Conversation conversation, boolean isForceStop) {
        Message receivedMessage = conversation.getMessage();

        // Interactive text only resets the displayed duration. No acknowledgement, save or removal
        // happens for it here.
        if (receivedMessage.contentType == MessageType.interactive_text.getType()) {
            player.updateDuration(0);
        } else {
            int errorType = receivedMessage.errorType;
            logConversation(conversation,"onReceiveStopTalking errorType:" + errorType+" isForceStop:"+isForceStop);

            // if force stop, stop receiving from server; do not save since packet is possibly incomplete
            if(errorType == 0 && !isForceStop && conversation.isValidStopTalkingMessage()){
                sendDeliveredMessage(receivedMessage);
                boolean needToRemove = isNeedToRemoveWhenStopTaking(conversation);

                long duration = Utils.calcDuration(conversation.getAudioData());
                // The message counts as read when it is playing, collided in either way, or
                // already played. Only a conversation that never reached the speaker raises
                // UNREAD_CHANGE below.
                boolean isRead = conversation.isPlayingMessage() || conversation.isCollided || conversation.isCollidedAndFromSmallerId() ||conversation.hasBeenPlayed;

                // Audio shorter than 300 ms is not saved, and a read receipt is sent at once. For
                // example, 250 ms is dropped and 300 ms is kept.
                if(duration >= 300L) {
                    // Echo test: a message sent to oneself is saved as an echo message
                    if (receivedMessage.senderUserId == UserDataHelper.getUserId()
                            && receivedMessage.receiveChannelId == receivedMessage.senderUserId) {

                        SaveRecordHelper.getInstance().saveEchoMessage(conversation.getAudioData(),
                                conversation.isPlayingMessage() || !needToRemove, true);

                    } else {// incoming messages here
                        // The saved collided flag holds only for the current PTT target, and only
                        // if this conversation lost to a larger id or collided without ever
                        // playing.
                        boolean isCollided = isSameWithPTTTarget(receivedMessage) && (conversation.isCollidedAndFromSmallerId()
                                || (conversation.isCollided && !conversation.hasBeenPlayed));

                        SaveRecordHelper.getInstance().saveMessage(receivedMessage, conversation.getAudioData(), isRead, true, receivedMessage.ackIds, false, isCollided);

                    }
                    LogUtils.LOGI("ShortMsg", "VoicePlayer onReceiveStopTalking save message to db");

                }else{// very short message, ignore
                    LogUtils.LOGI("ShortMsg", "VoicePlayer onReceiveStopTalking ignore very short message");
                    sendReadMessage(receivedMessage);
                }


                if (!isRead) {
                    VoicePingProcessor.notifyStateChange(conversation.getVoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE));
                }
            }else if(errorType == 1){
                logConversation(conversation,"Stop play missed start talking message");
                mVoicePingProcessor.fetchOfflineMessage(conversation);
            }

            // This cleanup of the playing conversation runs for every error type, forced stops
            // included. It resets the duration, reads back the PTT name when the play came from
            // another target, clears the current message and removes the conversation. Any
            // exception from the removal is swallowed.
            if (conversation.isPlayingMessage()) {
                player.updateDuration(0);
                if (!isSamePTT) {
                    voiceProcessorState.readCurrentPTTTargetName();
                }
                mCurrentMessageInPlay = null;
                try {
                    conversations.remove(conversation);
                } catch (Exception e) {
                    // Do nothing.
                }
            }

            if (conversation.hasBeenPlayed) {
                sendReadMessage(receivedMessage);
            }
        }
    }

    /**
     * Sends a read receipt for the message's ack ids to its sender on its channel.
     */
    private void sendReadMessage(Message receivedMessage) {
        messageSender.sendReadMessage(receivedMessage.receiveChannelId, receivedMessage.senderUserId,
                receivedMessage.channelType, receivedMessage.ackIds);
    }

    /**
     * Sweeps live audio conversations (content type 0, not from history) that have received
     * nothing for over 5,000 ms. One still open is treated as having lost its stop packet: it gets
     * errorType 2, is force-stopped, releases its data and is fetched again from offline. One
     * already stopped is dropped only after Constants.MAX_DURATION_IN_MILLIS plus 5,000 ms of
     * silence.
     */
    public void checkForAbnormalConversation() {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        LogUtils.LOGV(TAG, "AW_Checker conversation size:" + conversations.size());
        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getMessage().contentType == 0 &&
                    !conversation.getMessage().fromHistory) {
                if( System.currentTimeMillis() - conversation.getLastReceivingTime() > MESSAGE_INTERVAL_THRESHOLD ) {
                    if (conversation.getStatus() != 3) {
                        conversation.getMessage().errorType = 2;
                        // The entry is removed through the iterator before onReceiveStopTalking
                        // runs. The conversations.remove inside that method then finds nothing,
                        // leaves the list unchanged and does not break this iteration.
                        iterator.remove();
                        onReceiveStopTalking(conversation,true);
                        conversation.releaseData();
                        logConversation(conversation,"Downloading missed stop talking message.");
                        mVoicePingProcessor.fetchOfflineMessage(conversation);
                    } else {
                        if( System.currentTimeMillis() - conversation.getLastReceivingTime() > (Constants.MAX_DURATION_IN_MILLIS+MESSAGE_INTERVAL_THRESHOLD)) {
                            logConversation(conversation, "Dangling conversation. Size:" + conversations.size());
                            conversation.releaseData();
                            iterator.remove();
                            VPLog.getInstance().logDefault(TAG, "Dangling now: " + conversations.size());
                        }
                    }
                }
            }
        }
    }

    /**
     * Destroys the streaming player and unregisters from EventBus, balancing the registration in
     * the constructor.
     */
    public void destroy() {
        player.destroy();
        EventBus.getDefault().unregister(this);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Start playing in current active thread
     *
     * @param conversation
     * @param playFromBegin - if this one is true, the payload already received is played right away.
     */
    public void startPlaying(Conversation conversation, boolean playFromBegin) {

        logConversation(conversation,"AW_Player is starting");

        // Set before any branch, so that interrupts and stopPlayingMessage act on this
        // conversation. packetCounter restarts with it.
        mCurrentConversation = conversation;

        packetCounter = 0;

        // When Bluetooth is not the preferred route but a headset is connected for recording, SCO
        // mode is turned off before playback starts.
        if (!UserDataHelper.isBluetoothPriority() && voiceProcessorState.isBluetoothHeadsetConnectedForRecording()) {
            BluetoothHelper.getInstance().enableScoMode(false);
        }

        // Content types 1 and 3 go to text-to-speech, the audio/mp4 format goes to the file
        // player, and everything else streams through Player.
        if (conversation.getMessage().contentType == 1
                || conversation.getMessage().contentType == 3) {

            setIsPlaying(true, conversation.getMessage());

            LogUtils.LOGI("SyncText", "VoicePlayer startPlaying: " + new Gson().toJson(conversation));
            VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.PLAY_AUDIO,
                    conversation.getMessage().senderUserId, conversation.getMessage().getTargetId(),
                    conversation.getMessage().channelType, conversation.getMessage().fromHistory, conversation.getMessage().ackIds);
            VoicePingProcessor.notifyStateChange(voiceEvent);

            mTTSWorker.playNewTextMessage(conversation);

        } else if ("audio/mp4".equals(conversation.getMessage().format)) {
            File file = FileUtils.getFileFromName(VoiceOverApplication.getInstance(), conversation.getMessage().fileName);
            setIsPlaying(true, conversation.getMessage());
            m4aPlayer.playM4aFile(file.getAbsolutePath(),conversation);

            LogUtils.LOGV(TAG, "Play m4a id:" + conversation.getMessage().ackIds);
            VoicePingProcessor.notifyStateChange(conversation.getVoiceEvent(VoiceEvent.VoiceState.PLAY_AUDIO));
        } else {


            setIsPlaying(true, conversation.getMessage());
            player.start();

            Message message = conversation.getMessage();

            byte[] byteArray = message.payload;
            //delay to play if it is live message
            if (message.fromHistory || conversation.getStatus() == 3 || playFromBegin) {
                playByteArray(byteArray,message);
                if (message.fromHistory) {
                    player.updateDuration(message.duration);
                } else {
                    if (conversation.getStatus() == 3) {
                        logConversation(conversation,"AW_Infinite playing message with STOP flag, duration:"+Utils.calcDuration(conversation.getAudioData()));
                        player.updateDuration(Utils.calcDuration(conversation.getAudioData()));
                    }else{// delay play
                        logConversation(conversation,"AW_BothTalk play data: ");
                        Utils.showDebugToast(VoiceOverApplication.getContext(), getConversationInfo(conversation));
                    }
                }
            }
        }

        if (conversation.getMessage().contentType != 0) {
            //the audio conversation will not be removed until player reports it has stopped.
            conversations.remove(conversation);
        }
    }

    /**
     * Cuts the payload into ENCODER_SIZE chunks and posts each one as its own android.os.Message
     * tagged by generateMessage. A remainder shorter than one chunk is not played. For example,
     * with an ENCODER_SIZE of 40, a 100-byte payload gives two chunks and 20 bytes are left over.
     * Live payloads of exactly 4 bytes skip the size warning.
     */
    public void playByteArray(byte[] byteArray,Message vpMessage) {

        if (byteArray != null && byteArray.length > 0) {
            LogUtils.LOGV(TAG, "Payload server:" + byteArray.length);
            if(!vpMessage.fromHistory && byteArray.length != 4 && ((byteArray.length % AudioParams.ENCODER_SIZE) != 0 )){
                VPLog.getInstance().logDefault(TAG, "SERVER NOT SENDING NORMAL DATA. Size:"+byteArray.length+" Normal:"+AudioParams.ENCODER_SIZE);
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
            // split the payload into encoder-sized chunks for the player
            int encodeSize = AudioParams.ENCODER_SIZE;
            while (byteBuffer.remaining() >= encodeSize) {
                byte[] bytes = new byte[encodeSize];
                byteBuffer.get(bytes);
                android.os.Message message = generateMessage(vpMessage);
                message.obj = bytes;
                player.play(message);
            }
        }

        // messages with a negative sender id only refresh the UI
        if (vpMessage != null && vpMessage.senderUserId < 0) {
            android.os.Message message = generateMessage(vpMessage);
            player.sendPlayMessageToUiUpdater(message);
        }
    }

    /**
     * Takes the message from the platform pool through obtain. The receiver reads the extras keys
     * declared above to attribute each frame to its sender and target.
     */
    private android.os.Message generateMessage(Message vpMessage) {
        android.os.Message message = android.os.Message.obtain();
        Bundle extras = new Bundle();

        extras.putInt(EXTRAS_SENDER_USER_ID, vpMessage.senderUserId);
        extras.putInt(EXTRAS_TARGET_ID, vpMessage.getTargetId());
        extras.putInt(EXTRAS_CHANNEL_TYPE, vpMessage.channelType);

        extras.putBoolean(EXTRAS_FROM_HISTORY, vpMessage.fromHistory);
        if (vpMessage.fromHistory) {
            extras.putString(EXTRAS_MESSAGE_ID, vpMessage.ackIds);
            LogUtils.LOGV(TAG, "History message. id:" + vpMessage.ackIds);
        }
        message.setData(extras);
        return message;
    }

    /**
     * Each interrupt flags the current conversation with its cause, then stops without removal, so
     * the flag stays for isSatisfiedToBePlayed and isNeedToRemoveWhenStopTaking to read.
     */
    public void interruptByPhoneCall() {
        if (mCurrentConversation != null) {
            mCurrentConversation.setIsInterruptedBecauseOfPhoneCall(true);
        }
        VPLog.getInstance().logDefault(TAG, "AW_Player stop playing message because phone call.");
        stopPlayingMessage(false);
    }

    public void interruptByNewRecording() {
        if (mCurrentConversation != null) {
            mCurrentConversation.setInterruptedBecauseOfNewRecording(true);
        }
        VPLog.getInstance().logDefault(TAG, "AW_Player stop playing message because new recording.");
        stopPlayingMessage(false);
    }

    public void interruptByUserPause() {
        if (mCurrentConversation != null) {
            mCurrentConversation.setIsStoppedBecauseOfUser(true);
        }
        stopPlayingMessage(false);
    }

    /**
     * Stops whichever engine plays: text-to-speech when the current message is of Text type,
     * otherwise the streaming player if it is busy and, in every case, the M4aPlayer. The current
     * conversation loses its playing flag and leaves the list only when asked or when it came from
     * history, so a paused live message stays queued. The processor state is not changed here.
     */
    public void stopPlayingMessage(boolean isRemoveMessage){
        if (mCurrentMessageInPlay != null && mCurrentMessageInPlay.messageType == MessageType.Text.getType()) {
            mTTSWorker.forceStopTTS();
        }else{
            if ( player.isPlaying()) {
                player.forceStop();
            }
            m4aPlayer.stopPlaying();
        }
        if(mCurrentConversation != null){
            mCurrentConversation.setIsPlayingMessage(false);
            if(isRemoveMessage || mCurrentConversation.getMessage().fromHistory){
                LogUtils.LOGI("Pause", "VoicePlayer stopPlayingMessage remove conversation");
                conversations.remove(mCurrentConversation);
            }
        }
        setIsPlaying(false,null);
    }

    public void stopPlayingM4a(){
        if(m4aPlayer != null) {
            m4aPlayer.stopPlaying();
        }
    }

    /*
    Called when playback of a conversation has stopped
     */
    @Override
    public void onStopListener(Conversation conversation) {
        // Receives playback-end callbacks. The listener is told first, then the processor
        // schedules the change to the default channel and a STOP_AUDIO event is posted. Ending
        // history text of content type 1 or 3 also posts FinishTextHistoryPlayingEvent. Exceptions
        // inside the try block are logged and not rethrown.
        VPLog.getInstance().logDefault(TAG, "Player onStopListener");
        if( mListener != null )
            mListener.onStopPlaying(conversation);


        try {
            mVoicePingProcessor.scheduleChangeToDefaultChannel();

            if( conversation != null ) {
                Message playedMessage = conversation.getMessage();
                VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.STOP_AUDIO,
                        playedMessage.senderUserId, playedMessage.getTargetId(), playedMessage.channelType,
                        playedMessage.fromHistory, playedMessage.ackIds);
                VoicePingProcessor.notifyStateChange( voiceEvent );

                if( playedMessage.fromHistory ) {
                    LogUtils.LOGV(TAG, "Stop play history with id:"+playedMessage.ackIds);
                    if( playedMessage.contentType == 1
                            || playedMessage.contentType == 3 )
                        EventBus.getDefault().post(new FinishTextHistoryPlayingEvent());
                }
            }
        } catch (Exception ex) {
            VPLog.getInstance().logDefault(TAG, "onStopListener exception:" + ex.getMessage());
        }

    }

    /**
     * Sends a delivery acknowledgement whose single ack id is wrapped in a JSON array by Gson, so
     * id abc becomes ["abc"]. A null or empty id sends nothing.
     */
    public void sendDeliveredMessage(Message message) {
        String ackId = message.ackIds;
        if (ackId != null && !ackId.isEmpty()) {
            List<String> ackIdsList = new ArrayList<>();
            ackIdsList.add(ackId);
            String ackIdsJson = new Gson().toJson(ackIdsList);
            messageSender.sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, ackIdsJson);
            LogUtils.LOGI("MissedMsg", "VoicePlayer sendDeliveredMessage sent");
        } else {
            LogUtils.LOGI("MissedMsg", "VoicePlayer sendDeliveredMessage empty ackIds -> do not send");
        }
    }

    /**
     * Plays the first conversation, in list order, that passes isSatisfiedToBePlayed, and reports
     * whether one started. If the search throws, a retry is posted one second later on a Handler
     * tied to the calling thread's Looper, and this call returns false.
     */
    public boolean playQueuedConversationIfAny() {
        boolean queuedConversationPlayed = false;

        Conversation conversation = null;
        try {
            conversation = getSatisfiedConversation();
        } catch (Exception ex) {
            VPLog.getInstance().logDefault(TAG, "Exception on getting played queue:" + ex.getMessage());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playQueuedConversationIfAny();
                }
            }, 1000);
        }

        if (conversation != null) {
            logConversation(conversation, "AW_Player selected:");
            playConversation(conversation);
            queuedConversationPlayed = true;
        }

        return queuedConversationPlayed;
    }

    /**
     * Common path for starting any conversation. It clears the previous conversation's playing
     * flag. For live messages it records whether the target matches the PTT target and may switch
     * the PTT target automatically. It then marks the conversation and the processor as playing,
     * calls startPlaying and cancels the default-channel timer.
     */
    public void playConversation(Conversation conversation) {
        if( mCurrentConversation != null )
            mCurrentConversation.setIsPlayingMessage(false); // resetting mCurrentConversaiton playing flag

        Message message = conversation.getMessage();
        if (!message.fromHistory) {

            isSamePTT = isSameWithPTTTarget(message);
            VPLog.getInstance().logDefault(TAG, "same PTT: " + isSamePTT);

            if (!isSamePTT && VoiceOverApplication.getBooleanResource(R.bool.enable_change_ptt_automatically)) {
                voiceProcessorState.setPTTTarget(message.getTargetId(), message.channelType, true);
                VPLog.getInstance().logDefault(TAG, "change ptt target in focus mode");
                EventBus.getDefault().post(new ChangePTTTargetInFocusModeEvent());
            }
        }

        // A dead playback thread is replaced before startPlaying uses the player.
        if( isPlayerThreadAlive()) {
            LogUtils.LOGV(TAG, "Player thread is OK");
        } else {
            VPLog.getInstance().logDefault(TAG, "Player thread is DEAD before startTalking. Will reset.");
            hardResetPlayer();
        }

        AudioManager am = Utils.getAudioManager(VoiceOverApplication.getContext());
        // A negative target id selects the speakerphone setting from
        // Player.isNeedToEnableSpeakerPhone; other targets leave the speaker as it is.
        if( message.getTargetId() < 0) // group / BC
            am.setSpeakerphoneOn(Player.isNeedToEnableSpeakerPhone());
        VPLog.getInstance().logDefault(TAG, "VP_setSpeakerphoneOn:" + am.isSpeakerphoneOn());

        // marked as playing
        conversation.setIsPlayingMessage(true);
        voiceProcessorState.setProcessorState(ProcessorState.STATE_PLAYING);

        // start the conversation
        startPlaying(conversation, false);

        VPLog.getInstance().logDefault(TAG, "AW_DefaultChannel schedule cancel because playing a message");
        mVoicePingProcessor.cancelDefaultChannelChangingTimer();
    }

    /**
     * Iterates a copy of the list, so changes to conversations during the checks cannot break the
     * loop, and null entries are skipped. Entries are appended in arrival order, so the earliest
     * qualifying conversation wins.
     */
    private Conversation getSatisfiedConversation() {
        VPLog.getInstance().logDefault(TAG, "Check queue. Queue amount: " + conversations.size());
        ArrayList<Conversation> conversationTempList = new ArrayList<>(conversations);
        for (Iterator<Conversation> iterator = conversationTempList.iterator(); iterator.hasNext(); ) {
            Conversation conversation = iterator.next();
            if (conversation == null) {
                iterator.remove();
                continue;
            }
            if (isSatisfiedToBePlayed(conversation)) {
                return conversation;
            }
        }
        VPLog.getInstance().logDefault(TAG, "No satisfied play queue. Queue amount: " + conversations.size());
        return null;
    }

    /**
     * The ultimate logic for checking
     *
     * @param conversation
     * @return
     */
    private boolean isSatisfiedToBePlayed(Conversation conversation) {

        // The rejections run first, in this order: already playing, played and stopped, collided
        // from a smaller id, muted group, stopped by user, global mute, phone call, and non-audio
        // content idle for over 2,000 ms.
        if (conversation.isPlayingMessage() && isPlaying()) {
            VPLog.getInstance().logDefault(TAG, "NOT played, already playing");
            return false;
        }

        if (conversation.hasBeenPlayed && conversation.getStatus() == 3) {
            VPLog.getInstance().logDefault(TAG, "NOT played, already played + status = STOP");
            return false;
        }

        // if the message is marked as collided by smaller, we should never play it.
        if( conversation.isCollidedAndFromSmallerId()) {

            VPLog.getInstance().logDefault(TAG, "NOT played, collided+smaller ID");
            return false;
        }

        if (VoicePingProcessor.isFromMutedGroup(conversation)) {
            VPLog.getInstance().logDefault(TAG, "NOT played, channel muted");
            return false;
        }

        if (conversation.isStoppedBecauseOfUser()) {
            VPLog.getInstance().logDefault(TAG, "NOT played, isStoppedBecauseOfUser");
            return false;
        }

        if (UserDataHelper.isGlobalMute()) {
            VPLog.getInstance().logDefault(TAG, "NOT played, global mute setting is ON");
            return false;
        }

        if (voiceProcessorState.isInPhoneCall()) {
            VPLog.getInstance().logDefault(TAG, "NOT played, because is in phone call");
            return false;
        }

        if( conversation.getMessage().contentType != 0 ) {
            long diff = System.currentTimeMillis() - conversation.getLastReceivingTime();
            if (diff > 2000) {
                VPLog.getInstance().logDefault(TAG, "NOT played, non audio coming >2000ms. Diff:" + diff + " Type:" + conversation.getMessage().contentType);
                return false;
            }
        }


        // After the rejections, an expired PTT window lets any target play. For example, if
        // SAME_PTT_EXPIRATION_TIME were 10,000, PTT activity 12,000 ms ago would play a message
        // for any target.
        long PTTTimeDiff = System.currentTimeMillis() - VoicePingProcessor.getLastPTTActiveTime();
            /*
             *  In the event when Time is expired, they are still some more packets
              * that go into the pool. We need to allow this, since these messages queued up has already
              *  exist to be played.
              *
              *  Current PTT needs to be updated to the new Sender Id
              */
        if (PTTTimeDiff > Constants.SAME_PTT_EXPIRATION_TIME) {
            VPLog.getInstance().logDefault(TAG, "Played, channel expires. Diff:" + PTTTimeDiff);
            return true;
        }

        // Within the window only the current PTT target plays, unless its conversation collided
        // and has already stopped.
        if (isSameWithPTTTarget(conversation.getMessage())) {
            if (conversation.isCollided && conversation.getStatus() == 3) {
                VPLog.getInstance().logDefault(TAG, "NOT played, collided and status = STOP");
                return false;
            }
            VPLog.getInstance().logDefault(TAG, "Played, same PTT");
            return true;
        }

        VPLog.getInstance().logDefault(TAG, "NOT played, different PTT. Diff:" + PTTTimeDiff + " C:" + FavoriteModel.getPttTargetId() + " T:" + conversation.getMessage().getTargetId());


        return false;
    }

    private void setCurrentMessageInPlay(Message message) {
        mCurrentMessageInPlay = message;
    }

    /**
     * Passing false leaves the processor state unchanged. Only the current message is replaced,
     * with null when stopping.
     */
    public void setIsPlaying(boolean isPlaying, Message message) {
        if (isPlaying) {
            voiceProcessorState.setProcessorState(ProcessorState.STATE_PLAYING);
        }
        setCurrentMessageInPlay(message);
    }

    /**
     * isPlaying checks only the streaming Player, so text-to-speech or m4a playback on its own
     * makes this false.
     */
    public boolean isPlayingLiveMessage() {
        return isPlaying() && mCurrentMessageInPlay != null && !mCurrentMessageInPlay.fromHistory;
    }

    public boolean isPlayingHistoryMessage() {
        try {
            return isPlaying() && mCurrentMessageInPlay != null && mCurrentMessageInPlay.fromHistory;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Decides whether the user may send to a target. In SOS mode the answer is false and a toast
     * is shown. During history playback it is true. While the streaming player plays and the
     * destination is the current PTT target, private and group channel types are refused. Every
     * other case, playing or not, returns true.
     */
    public boolean canSendMessage(int destinationId, int channelDestinationType) {
        boolean canSendMessage = false;

        // if player gets null -> initialize new
        if (player == null) {
            VPLog.getInstance().logDefault(TAG, "Player is null, recreating...");
            hardResetPlayer();
        }

        if( Utils.isInSosMode() ) {
            Utils.showToast( VoiceOverApplication.getContext() ,"Cannot send message. SOS is just received");
            VPLog.getInstance().logDefault(TAG, "Cannot send message. SOS is just received");
            Utils.notifyErrorSending();
        }else if (isPlayingHistoryMessage()) {
            VPLog.getInstance().logDefault(TAG, "Can send message. playing history.");
            canSendMessage = true;
        } else {
            if ((FavoriteModel.getPttTargetId() == destinationId &&
                    FavoriteModel.getPttTargetChannelType() == channelDestinationType) &&
                    player.isPlaying()) {
                if (channelDestinationType == ChannelType.Private_type.getType()) {
                    VPLog.getInstance().logDefault(TAG, "Cannot send message because target user is currently talking. Current PTT:" + UserDataHelper.getPTTTargetComposedID());
                    Utils.notifyErrorSending();
                    return canSendMessage;
                }
                if (channelDestinationType == ChannelType.Group_type.getType()) {
                    VPLog.getInstance().logDefault(TAG, "Cannot send message because playing group live message. Current PTT:" + UserDataHelper.getPTTTargetComposedID());
                    Utils.notifyErrorSending();
                    return canSendMessage;
                }
            }
            if (!isPlaying()) {
                VPLog.getInstance().logDefault(TAG, "Can send message. is not playing. Id:" + destinationId + " channel:" + channelDestinationType);
                canSendMessage = true;
            } else {
                VPLog.getInstance().logDefault(TAG, "Can send message. Id:" + destinationId + " channel:" + channelDestinationType);
                canSendMessage = true;
            }
        }

        return canSendMessage;
    }

    public void onSpeakerModeChanged() {
        if (player != null) {
            player.onSpeakerModeChanged();
        }
    }

    /**
     * Compares the composed id of the message's channel type and target with the stored composed
     * PTT target id.
     */
    public static boolean isSameWithPTTTarget( Message message ) {
        int channelType = message.channelType;
        int targetId = message.getTargetId();

        return isSameWithPTTTarget(channelType,targetId);
    }

    public static boolean isSameWithPTTTarget(int channelType, int targetId) {
        String newTargetId = FavoriteModel.composeId(channelType, targetId);
        String currentPTT = UserDataHelper.getPTTTargetComposedID();

        return newTargetId.equals(currentPTT);
    }

    /**
     * Based only on mCurrentMessageInPlay, not on whether any engine is still producing sound.
     */
    public boolean isPlayingSameMessageTarget(int receiverId, int channelType) {
        return  mCurrentMessageInPlay != null &&
                channelType == mCurrentMessageInPlay.channelType &&
                mCurrentMessageInPlay.getTargetId() == receiverId;
    }

    /**
     * Called from the constructor. If a PTT target is stored and its last activity is older than
     * SAME_PTT_EXPIRATION_TIME, an idle state for that target is broadcast.
     */
    private void checkGridOnStart() {
        String currentTarget = UserDataHelper.getPTTTargetComposedID();
        // no ptt target or ptt target has been disabled
        if (currentTarget.equals(""))
            return;

        long PTTTimeDiff = System.currentTimeMillis() - VoicePingProcessor.getLastPTTActiveTime();
        if (PTTTimeDiff > Constants.SAME_PTT_EXPIRATION_TIME) {
            voiceProcessorState.broadcastVpIdleStateToDig(UserDataHelper.getPTTTargetComposedID());
        }
    }

    /*
    **Below methods are for tracking and debugging purposes
     */
    private void logConversation( Conversation conversation, String logPrefix ) {
        VPLog.getInstance().logDefault(TAG, logPrefix + getConversationInfo(conversation));
    }

    /**
     * Builds a one-line debug description in which lastReceived is the milliseconds since the last
     * packet. A null conversation or message is reported in the text rather than dereferenced.
     */
    private String getConversationInfo(Conversation conversation ) {
        String information = "";

        if( conversation == null )
            information += " Conversation is NULL";
        else {
            information += " ||| ConversationData ||| : | smallerId:" + conversation.isCollidedAndFromSmallerId()+" | lastReceived:" + (System.currentTimeMillis() - conversation.getLastReceivingTime())+ " | isCollided:" + conversation.isCollided + " | played:" + conversation.hasBeenPlayed + " | userStopped:" + conversation.isStoppedBecauseOfUser() + " | duration:" + Utils.calcDuration(conversation.getAudioData()) + " | isPlaying:" + conversation.isPlayingMessage() + " | status:" + conversation.getStatus();
            if ( conversation.getMessage() != null) {
                Message message = conversation.getMessage();
                information += " S:" + message.senderUserId + " T:" + message.getTargetId() + " channelType:" + message.channelType;
            } else
                information += " message:NULL";
        }

        return information;
    }

    public boolean isPlayerThreadAlive() {
        return player != null && player.isPlayingThreadAlive();
    }

    /**
     * Told by onStopListener before the STOP_AUDIO event and the default-channel scheduling.
     */
    public interface PlayerListener {
        void onStopPlaying(Conversation conversation);
    }

    /**
     * Right after Volume Event is receiving, check if the player is stuck, if it is,
     * reset the player immediately
     * @param event
     */
    public void onEventMainThread(VolumeEvent event) {
        hardResetPlayerIfNeed();
    }

    /**
     * Synchronized with hardResetPlayer so that two resets cannot interleave. The reset happens
     * only while nothing plays, so a VolumeEvent never cuts active audio.
     */
    public synchronized void hardResetPlayerIfNeed() {
        if( isPlaying() == false )
            hardResetPlayer();
    }

    /**
     * Destroys the current Player and creates a new one with this class as its listener. It is
     * called from the unresponsive check in onAudioMessage, the dead-thread check in
     * playConversation, the null check in canSendMessage and, while idle, from VolumeEvent.
     */
    public synchronized void hardResetPlayer() {
        if ( player != null )
            player.destroy();
        player = new Player(this);

        VPLog.getInstance().logDefault( TAG, "Hard reset player done." );
        Utils.showDebugToast(VoiceOverApplication.getContext(), "Hard reset player done.");
    }

}
