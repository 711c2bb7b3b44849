/*
 * Realm-persisted copy of a private message with its sender, receiver, channel type, channel id
 * and text content, keyed by ackId. Every field is read and written through a plain getter and
 * setter pair.
 */
package com.garderio.voiceping.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PrivateUnsentMessage extends RealmObject {

    /**
     * As the Realm primary key, ackId must be unique among stored PrivateUnsentMessage objects and
     * identifies the record when it is looked up or replaced.
     */
    @PrimaryKey
    private String ackId;
    private int senderUserId;
    private int receiveId;
    private int channelType;
    private String content;
    private int receiveChannelId;

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public int getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(int senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(int receiveId) {
        this.receiveId = receiveId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReceiveChannelId() {
        return receiveChannelId;
    }

    public void setReceiveChannelId(int receiveChannelId) {
        this.receiveChannelId = receiveChannelId;
    }
}
