package com.garderio.voiceping.model;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.constant.MessageType;

/**
 * One WebSocket message, plus the local state the player and history attach to it.
 */
public class Message {
    public int messageType;
    public int channelType;
    public int senderUserId;
    /** Receiving user of a private message. */
    public int receiveId;
    /** Receiving channel of a group message. */
    public int receiveChannelId;
    public byte[] payload;
    public String ackIds;
    public String content;
    public int contentType;
    public String format;
    public String fileName;
    public long duration;
    public long timeStamp;
    public String offlineMessage;
    public int errorType;

    public boolean fromHistory;
    public boolean isRead;
    public boolean isGrid;
    public boolean playNext;
    public boolean needToPlaySubsequentMessage;
    public boolean isLastItemInList;
    public long lastReceivingTime;
    private boolean mutedText;

    public boolean isMutedText() {
        return mutedText;
    }

    public void setAsMutedText(boolean mutedText) {
        this.mutedText = mutedText;
    }

    /**
     * The conversation partner as seen by this user: the channel for group messages, otherwise
     * the sender, or the receiver when this user sent it.
     */
    public int getTargetId() {
        if (channelType == ChannelType.Group_type.getType()) {
            return receiveChannelId;
        }
        return senderUserId == UserDataHelper.getUserId() ? receiveId : senderUserId;
    }

    /**
     * Same conversation stream: same channel type and sender, and the same receiving channel
     * (group) or receiving user (private).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) return false;
        Message m = (Message) o;
        return m.channelType == channelType && m.senderUserId == senderUserId
                && (channelType == ChannelType.Group_type.getType() ? m.receiveChannelId == receiveChannelId : m.receiveId == receiveId);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * channelType + senderUserId) + (channelType == ChannelType.Group_type.getType() ? receiveChannelId : receiveId);
    }

    public String toStringWithType() {
        return MessageType.intToMessageType(messageType).getName() + " S:" + senderUserId + " R:" + receiveId
                + " C:" + receiveChannelId + " channelType:" + channelType + " contentType:" + contentType
                + " ack:" + ackIds + " content:" + content;
    }
}
