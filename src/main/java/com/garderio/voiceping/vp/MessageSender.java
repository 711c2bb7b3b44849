package com.garderio.voiceping.vp;

/**
 * Outgoing message operations; most address a sender id and receiver id within a channel type.
 */
public interface MessageSender {

    void sendConnectionMessage(int senderId);

    void sendVoiceMessage(int senderId, int receiverId, int channelType, int length, byte[] data);

    void sendAckReceiveMessage(int senderId, int receiverId, int channelType, String ackId);

    void sendReadMessage(int from, int to, int channelType, String ackId);

    void sendStartRecordMessage(int senderId, int receiverId, int channelType, long timeStamp);

    void sendStopRecordMessage(int senderId, int receiverId, int channelType);

    void sendTextMessage(int senderId, int receiverId, int channelType, String content);

    void sendUpdateUserStatus(int userId, int statusType);
}
