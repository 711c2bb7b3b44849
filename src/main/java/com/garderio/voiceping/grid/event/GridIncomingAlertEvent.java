/*
 * Turns an incoming grid alert from one sender into a text message addressed to the current user
 * on a private channel. The receiver id and channel type are fixed in the constructor.
 * getMessageData builds a message ID, wraps it with a "*" text into JSON, and hands that payload
 * to MessageHelper to produce the message bytes.
 */
package com.garderio.voiceping.grid.event;

import com.google.gson.Gson;
import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;

public class GridIncomingAlertEvent {
    private int mSenderUserId;
    private int mReceiveChannelId;
    private int mChannelType;

    public GridIncomingAlertEvent(int senderUserId) {
        mSenderUserId = senderUserId;
        // The receiver is captured once, at construction, from the user id stored at that moment.
        mReceiveChannelId = UserDataHelper.getUserId();
        mChannelType = ChannelType.Private_type.getType();
    }

    public int getSenderUserId() {
        return mSenderUserId;
    }

    public byte[] getMessageData() {
        // Each call takes a fresh timestamp, so calling getMessageData twice for the same alert
        // yields two different message IDs.
        long timestamp = System.currentTimeMillis();
        String messageID = TextMessageIdentification.generateMessageID(mChannelType, MessageType.Text.getType(), mReceiveChannelId, mSenderUserId, timestamp);

        TextMessageIdentification textMessageIdentification = new TextMessageIdentification(messageID, "*");
        String payload = new Gson().toJson(textMessageIdentification);

        return MessageHelper.getInstance().createTextMessageForSending(mChannelType, mSenderUserId, mReceiveChannelId, payload);
    }
}
