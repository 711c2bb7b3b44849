package com.garderio.voiceping.vp;

/**
 * Outgoing message operations; most address a target id and session id within a channel type.
 */
public interface MessageSender {

    void sendConnectionMessage(int routerType);

    void sendVoiceMessage(int targetId, int sessionId, int channelType, int voiceCodec, byte[] data);

    void sendAckReceiveMessage(int targetId, int sessionId, int channelType, String msgId);

    void sendReadMessage(int targetId, int sessionId, int channelType, String msgId);

    void sendStartRecordMessage(int targetId, int sessionId, int channelType, long startRecordTime);

    void sendStopRecordMessage(int targetId, int sessionId, int channelType);

    void sendTextMessage(int targetId, int sessionId, int channelType, String txtMsg);

    void sendUpdateUserStatus(int requestId, int status);
}
