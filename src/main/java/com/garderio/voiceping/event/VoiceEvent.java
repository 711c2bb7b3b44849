/*
 * Describes one voice action or state change for a target and a channel type, and says whether it
 * comes from history. Both constructors funnel through init so the four core fields are set the
 * same way. The longer constructor also records the sender and a message id, so events built with
 * the shorter one keep senderId at 0 and messageId at null.
 */
package com.garderio.voiceping.event;

public class VoiceEvent {
    public enum VoiceState {
        PREPARE_RECORD,
        START_RECORD,
        STOP_RECORD,
        UNREAD_CHANGE,
        READ,
        PLAY_AUDIO,
        STOP_AUDIO,
        UNSEND,
        STATUS,
        IDLE_DISCONNECTED
    }

    private boolean history;
    private int channelType;
    private VoiceState voiceState;
    /**
     * Holds targetId when built by the short constructor and receiverId when built by the long
     * one.
     */
    private int target;

    private int senderId;

    private String messageId;

    private int status;

    public VoiceEvent(VoiceState voiceState, int targetId, int channelType, boolean history) {
        init(voiceState,  targetId,  channelType,  history);
    }

    /**
     * senderId comes before receiverId in the arguments, and only receiverId becomes the stored
     * target.
     */
    public VoiceEvent(VoiceState voiceState, int senderId, int receiverId, int channelType, boolean isHistory, String messageId) {
        init(voiceState,  receiverId,  channelType,  isHistory);
        setSenderId(senderId);
        this.messageId = messageId;
    }

    /**
     * Shared by both constructors so the state, target, channel type and history flag are always
     * assigned together.
     */
    private void init(VoiceState voiceState, int targetId, int channelType, boolean history){
        this.voiceState = voiceState;
        this.target = targetId;
        this.channelType = channelType;
        this.history = history;
    }



    public VoiceState getVoiceState() {
        return voiceState;
    }

    public int getTarget() {
        return target;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isHistory() {
        return history;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }



}
