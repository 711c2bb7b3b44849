/*
 * Describes a push-to-talk start or stop coming from the grid and converts it into Message objects
 * flagged isGrid. Two static fields are shared by every instance. A group start event records its
 * channel and sender so that a later stop event in the same group, arriving with an unknown
 * sender, can inherit that sender. For that to work, events must be constructed in the order they
 * arrive.
 */
package com.garderio.voiceping.grid.event;

import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;

public class GridIncomingPttEvent {
    private int mChannelType;
    private int mSenderUserId;
    private int mReceiveChannelId;
    private boolean mIsListening;
    /**
     * Shared by all instances; only group-channel events read or write these two fields, and
     * private-channel events leave them untouched.
     */
    private static int sLastGroup;
    private static int sLastSenderInGroup;

    public GridIncomingPttEvent(int channelType, boolean isListening, int senderUserId, int receiveChannelId) {
        mChannelType = channelType;
        mIsListening = isListening;
        mSenderUserId = senderUserId;
        mReceiveChannelId = receiveChannelId;

        if (channelType == ChannelType.Group_type.getType()) {
            if (isListening) {
                sLastGroup = receiveChannelId;
                sLastSenderInGroup = senderUserId;
            } else {
                // Replace unknown sender with the sender from Ptt start of same group
                if (sLastGroup == mReceiveChannelId && senderUserId == 0) {
                    mSenderUserId = sLastSenderInGroup;
                }
            }
        }
    }

    public boolean isListening() {
        return mIsListening;
    }

    public int getSenderUserId() {
        return mSenderUserId;
    }

    public int getReceiveChannelId() {
        return mReceiveChannelId;
    }

    public Message getSignalMessage() {
        byte[] byteMessage;

        // Listening selects a start-record message and otherwise a stop-record message; either is
        // built as bytes first and then unpacked into a Message object.
        if (mIsListening) {
            byteMessage = MessageHelper.getInstance().createStartRecordMessage(mSenderUserId, mReceiveChannelId, mChannelType, 0);
        } else {
            byteMessage = MessageHelper.getInstance().createStopRecordMessage(mSenderUserId, mReceiveChannelId, mChannelType);
        }

        Message message = MessageHelper.getInstance().unpackMessage(byteMessage);
        message.isGrid = true;

        return message;
    }

    public Message getAudioMessage() {
        // Builds an audio message with an empty byte payload, so the result carries sender,
        // channel and type but no audio data.
        byte[] byteMessage = MessageHelper.getInstance().createAudioMessage(mSenderUserId, mReceiveChannelId, mChannelType, new byte[0], 0);
        Message message = MessageHelper.getInstance().unpackMessage(byteMessage);
        message.isGrid = true;

        return message;
    }
}
