/*
 * Buffers one incoming voice talk from another user and tracks its lifecycle. startTalking must
 * come first: it stores the header Message, stamps the start time and sets status START. The
 * putData overloads then append audio bytes, switch status to TALKING and refresh
 * lastReceivingTime. stopTalking copies the message_id from the received JSON into the stored
 * message's ackIds and sets STOP. The buffered bytes are read back as a copy, either whole or from
 * the offset saved when a new recording interrupted playback, and getVoiceEvent packages the
 * stored message fields for listeners.
 */
package com.garderio.voiceping.model;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Encapsulate incoming talks from other users
 */
public class Conversation {


    /**
     * Status codes kept in status; a fresh Conversation holds 0, which is none of these, until
     * startTalking sets START.
     */
    public final static int START = 1;

    public final static int TALKING = 2;

    public final static int STOP = 3;

    private boolean isPlayingMessage =false;

    private Message message;// keep the information from the CMD to judge the sender ID, Channel type and target ID

    private ByteArrayOutputStream audioData; // cache the audio data;

    private long startTime;

    private long stopTime;

    /**
     * Set at start, on each non-null append and at stop.
     */
    private long lastReceivingTime;

    private int status; // START,TALKING, STOP;

    /**
     * Set to true by setIsPlayingMessage whatever value is passed, and never reset in this class.
     */
    public boolean hasBeenPlayed;

    private boolean isInterruptedBecauseOfNewRecording;
    private boolean isInterruptedBecauseOfPhoneCall;

    public boolean isCollided;
    /**
     * Constructor
     * - creates an empty audio buffer
     */
    public Conversation() {
        // Created once and never replaced; closing a ByteArrayOutputStream has no effect, so the
        // buffer stays readable after releaseData.
        audioData = new ByteArrayOutputStream();
    }

    /**
     * Must run before getVoiceEvent, equalWithSender or isValidStopTalkingMessage, which all
     * dereference message. Buffered audio is not cleared, so calling it again on the same instance
     * appends to the earlier bytes.
     */
    public  void startTalking(Message message) {
        LogUtils.LOGI("MissedMsg", "Conversation startTalking msg ackId: " + message.ackIds);
        this.message = message;
        this.startTime = System.currentTimeMillis();
        this.status = START;
        lastReceivingTime = startTime;

    }

    /**
     * Add the payload of a message belonging to this conversation
     * @param message
     */
    public void putData(Message message) {
        // Matched against the stored header with Message.equals, so payloads of any other message
        // are dropped without notice.
        if (message.equals(this.message)) {
            putData(message.payload);
        }
    }

    /**
     * Null data is ignored without touching status or time; an empty array still moves status to
     * TALKING.
     */
    public void putData(byte[] data){
        if (data != null) {
            this.status = TALKING;
            this.lastReceivingTime = System.currentTimeMillis();
            try {
                audioData.write(data);
            } catch (IOException e) {
                // The chunk is lost, but status and lastReceivingTime have already been updated.
                Utils.notifyException(e, "Conversation putData IOException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public byte[] getAudioData() {
        // Builds a new copy of every byte written so far on each call, so a long talk allocates
        // its whole length each time.
        return audioData != null ? audioData.toByteArray() : null;
    }

    /**
     * Stop the conversation
     * @param receivedMessage Message whose ackIds carry the message id
     */
    public void stopTalking(Message receivedMessage) {
        // ackIds on the stop message is parsed as a JSON object; its message_id, or an empty
        // string when the key is absent, overwrites the stored message's ackIds. Malformed JSON is
        // reported and leaves the stored ackIds unchanged.
        if (receivedMessage.ackIds != null && !receivedMessage.ackIds.isEmpty()) {
            try {
                JSONObject json_data = new JSONObject(receivedMessage.ackIds);
                message.ackIds = json_data.optString("message_id");
                LogUtils.LOGI("Conversation", "player received id =" + message.ackIds);
            } catch (Exception e) {
                Utils.notifyException(e, "Conversation stopTalking Exception: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Stop time and last receiving time come from two separate clock reads, so they can differ
        // by a millisecond.
        stopTime = System.currentTimeMillis();
        lastReceivingTime = System.currentTimeMillis();
        status = STOP;

    }

    public void releaseData() {
        try {
            audioData.close();

        } catch (Exception e) {
            Utils.notifyException(e, "Conversation releaseData Exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Message getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getLastReceivingTime() {
        return lastReceivingTime;
    }


    public boolean isPlayingMessage() {
        return isPlayingMessage;
    }

    /**
     * Any call, even with false, marks the talk as played.
     */
    public void setIsPlayingMessage(boolean isPlayingMessage) {
        this.isPlayingMessage = isPlayingMessage;
        hasBeenPlayed = true;
    }

    /***
     * True if :
     *          If not the same channel type, return false.
     *          If it is group, and senders channel id not equals target. return false.
     *          If it is not group, and senders not equals target, return false.
     * @param senderId The sender id
     * @param channelType The channel type
     * @return True if the sender and target are the same.
     */
    public boolean equalWithSender(int senderId, int channelType) {

        if (channelType != message.channelType) {
            return false;
        } else {
            // For group talks the argument is compared with the receiving channel id, not a user
            // id. Example: a group talk in channel 7 matches equalWithSender(7, groupType)
            // whichever user spoke.
            if (message.channelType == ChannelType.Group_type.getType()) {
                if (message.receiveChannelId != senderId)
                    return false;
                else
                    return true;
            } else {
                if (message.senderUserId != senderId)
                    return false;
                else
                    return true;
            }

        }
    }


    /**
     * Check if message is valid
     * @return true if contain audio data
     */
    public boolean isValidStopTalkingMessage() {

        // Valid only when at least one byte was buffered and, for private talks, ackIds is
        // non-null. Example: a private talk with 0 bytes is invalid; a group talk with 320 bytes
        // and null ackIds is valid.
        return !(audioData.size() == 0 || (message.channelType == ChannelType.Private_type.getType() && message.ackIds == null));
    }

    public VoiceEvent getVoiceEvent(VoiceEvent.VoiceState state) {
        // Throws NullPointerException if startTalking was never called, since message is
        // dereferenced.
        return new VoiceEvent(state, message.senderUserId, message.getTargetId(), message.channelType, message.fromHistory, message.ackIds);
    }

    /**
     * Appends only the first size bytes; a size above data.length makes write throw
     * IndexOutOfBoundsException, which is caught and reported after status and time were already
     * updated.
     */
    public void putData(byte[] data, int size) {
        if (data != null) {
            this.status = TALKING;
            this.lastReceivingTime = System.currentTimeMillis();
            try {
                audioData.write(data, 0, size);
            } catch (Exception e) {
                Utils.notifyException(e, "Conversation putData Exception: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public boolean isInterruptedBecauseOfPhoneCall() {
        return isInterruptedBecauseOfPhoneCall;
    }

    public void setIsInterruptedBecauseOfPhoneCall(boolean isInterruptedBecauseOfPhoneCall) {
        this.isInterruptedBecauseOfPhoneCall = isInterruptedBecauseOfPhoneCall;
    }
    public boolean isInterruptedBecauseOfNewRecording() {
        return isInterruptedBecauseOfNewRecording;
    }

    /**
     * Saves the current buffered length as the resume point whether true or false is passed.
     * Example: 4000 bytes buffered at the interruption gives an offset of 4000.
     */
    public void setInterruptedBecauseOfNewRecording(boolean isInterruptedBecauseOfNewRecording) {
        this.isInterruptedBecauseOfNewRecording = isInterruptedBecauseOfNewRecording;
        byte[] audioData = getAudioData();
        if (audioData == null) positionWhenInterruptedByNewRecording = 0;
        else positionWhenInterruptedByNewRecording = audioData.length;
    }
    private int positionWhenInterruptedByNewRecording;

    /**
     * The record has been paused because of a new record, so it has to start again from the point it was stopped.
     */
    public byte[] getAudioDataFromWhereItStopped() {
        byte[] wholeMessage = getAudioData();
        // With 4000 saved and 6000 buffered it returns the last 2000 bytes; with nothing received
        // since the offset it returns an empty array. Before any interruption the offset is 0 and
        // the whole talk is returned.
        return (wholeMessage != null && wholeMessage.length >= positionWhenInterruptedByNewRecording)
                            ? Arrays.copyOfRange(wholeMessage, positionWhenInterruptedByNewRecording, wholeMessage.length) : null ;
    }

    public void setIsStoppedBecauseOfUser(boolean isStoppedBecauseOfUser) {
        this.isStoppedBecauseOfUser = isStoppedBecauseOfUser;
    }

    public boolean isStoppedBecauseOfUser() {
        return isStoppedBecauseOfUser;
    }

    private boolean isStoppedBecauseOfUser;
    public boolean isFromSmallerId() {
        // Compares the stored sender with the current user's id from UserDataHelper; false when no
        // message has been started.
        return  message != null && message.senderUserId < UserDataHelper.getUserId();
    }

    public boolean isCollidedAndFromSmallerId() {
        return isCollidedAndFromSmallerId;
    }

    private boolean isCollidedAndFromSmallerId;

    public void setCollidedAndFromSmallerId(boolean collidedAndFromSmallerId) {
        isCollidedAndFromSmallerId = collidedAndFromSmallerId;
    }

    public boolean isGrid() {
        // Read from the stored message; false before startTalking.
        return message != null && message.isGrid;
    }
    private boolean isGrid;
}
