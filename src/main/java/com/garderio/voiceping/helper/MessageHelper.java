/*
 * Turns outgoing events into MessagePack frames and incoming frames into Message objects, all
 * through one shared MessagePack instance held by an eagerly built singleton. Every builder passes
 * its fields to pack, which writes them in a fixed order that unpackMessage reads back in the same
 * order. On reading, the message type decides which Message field receives the payload. Text
 * payloads are then parsed again with Gson to pull out the message id and the visible text.
 */
package com.garderio.voiceping.helper;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.unpacker.BufferUnpacker;

import java.io.IOException;

/**
 * Builds and reads WebSocket frames. Every frame is one MessagePack array of five items:
 * [channelType, messageType, senderId, receiverId, payload]; the payload is nil, an integer or a
 * raw (bytes or UTF-8 text) depending on the message type. Builders return null if packing fails.
 */
public class MessageHelper {
    private static final String TAG = MessageHelper.class.getSimpleName();
    /**
     * The constructor is private and the instance is built when the class loads, so every caller
     * shares this one packer factory.
     */
    private static final MessageHelper INSTANCE = new MessageHelper();

    private final MessagePack mMessagePack = new MessagePack();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    private MessageHelper() {
    }

    public byte[] createConnectMessage(int senderId) {
        // Connect frames carry no receiver (0) and a nil payload, so only the sender id identifies
        // the client.
        return pack(ChannelType.Private_type.getType(), MessageType.Connection, senderId, 0, null);
    }

    public byte[] createConnectionTestMessage() {
        // The sender comes from the stored user id rather than a parameter, so it reflects whoever
        // UserDataHelper holds at call time.
        return pack(ChannelType.Private_type.getType(), MessageType.connection_test, UserDataHelper.getUserId(), 0, null);
    }

    public byte[] updateUserStatus(int userId, int statusType) {
        return pack(ChannelType.Private_type.getType(), MessageType.Status, userId, 0, statusType);
    }

    public byte[] createStartRecordMessage(int senderId, int receiverId, int channelType, long timeStamp) {
        // The long timestamp is the payload, which unpackMessage reads back with readLong for
        // StartTalking.
        return pack(channelType, MessageType.StartTalking, senderId, receiverId, timeStamp);
    }

    public byte[] createStopRecordMessage(int senderId, int receiverId, int channelType) {
        return pack(channelType, MessageType.StopTalking, senderId, receiverId, null);
    }

    public byte[] createAudioMessage(int senderId, int receiverId, int channelType, byte[] payload, int length) {
        // Only the first length bytes are sent, so a larger reused buffer adds no trailing bytes.
        // For example, a 640-byte buffer with length 160 gives a 160-byte raw payload. A length
        // beyond payload.length makes arraycopy throw.
        byte[] data = new byte[length];
        System.arraycopy(payload, 0, data, 0, length);
        return pack(channelType, MessageType.Audio, senderId, receiverId, data);
    }

    /**
     * ackId is the id, or a JSON array of ids, of the messages received.
     */
    public byte[] createAckReceiveMessage(int senderId, int receiverId, int channelType, String ackId) {
        return pack(channelType, MessageType.delivered_message, senderId, receiverId, ackId);
    }

    public byte[] createReadMessage(int receiverId, int channelType, String ackId) {
        return pack(channelType, MessageType.read_message, UserDataHelper.getUserId(), receiverId, ackId);
    }

    /**
     * content is the JSON of a TextMessageIdentification.
     */
    public byte[] createTextMessageForSending(int channelType, int senderId, int receiverId, String content) {
        return pack(channelType, MessageType.Text, senderId, receiverId, content);
    }

    /**
     * The write order fixes each item's position: channel type, message type, sender, receiver,
     * then payload.
     */
    private byte[] pack(int channelType, MessageType type, int senderId, int receiverId, Object payload) {
        try {
            BufferPacker packer = mMessagePack.createBufferPacker();
            packer.writeArrayBegin(5);
            packer.write(channelType);
            packer.write(type.getType());
            packer.write(senderId);
            packer.write(receiverId);
            // A null payload becomes nil, which the reader consumes with trySkipNil and then
            // leaves every payload field at its default.
            if (payload == null) {
                packer.writeNil();
            } else {
                packer.write(payload);
            }
            packer.writeArrayEnd();
            return packer.toByteArray();
        } catch (IOException e) {
            VPLog.getInstance().logDefault(TAG, "Cannot pack " + type + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The receiver id goes to both receiveId and receiveChannelId. Returns null for a frame that
     * cannot be read.
     */
    public Message unpackMessage(byte[] data) {
        // Null input returns null without logging.
        if (data == null) {
            return null;
        }
        try {
            BufferUnpacker unpacker = mMessagePack.createBufferUnpacker(data);
            unpacker.readArrayBegin();
            Message message = new Message();
            message.channelType = unpacker.readInt();
            message.messageType = unpacker.readInt();
            message.senderUserId = unpacker.readInt();
            message.receiveId = unpacker.readInt();
            // Both fields get the same value so that getTargetId and equals on Message work for
            // private and group frames alike.
            message.receiveChannelId = message.receiveId;
            if (!unpacker.trySkipNil()) {
                switch (MessageType.intToMessageType(message.messageType)) {
                    case StartTalking:
                        message.timeStamp = unpacker.readLong();
                        break;
                    case Audio:
                        message.payload = unpacker.readByteArray();
                        break;
                    case Text:
                        readText(message, unpacker.readString(), false);
                        break;
                    case interactive_text:
                        readText(message, unpacker.readString(), true);
                        break;
                    case Offline_message:
                        message.offlineMessage = unpacker.readString();
                        break;
                    // These types all carry their ids as a string. A payload of any other
                    // MessagePack type throws, and the catch below then drops the whole frame.
                    case StopTalking:
                    case AckEnd:
                    case ack_text:
                    case delivered_message:
                    case read_message:
                        message.ackIds = unpacker.readString();
                        break;
                    default:
                        // Payloads of other types are skipped rather than read, so readArrayEnd
                        // still finds the end of the array.
                        unpacker.skip();
                        break;
                }
            }
            unpacker.readArrayEnd();
            return message;
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "Cannot unpack message: " + e.getMessage());
            return null;
        }
    }

    /**
     * The payload carries the message id and the text. Interactive text keeps the whole JSON as
     * content, since its readers parse it again.
     */
    private void readText(Message message, String payload, boolean interactive) {
        // Plain text is content type 1 and interactive text is 3.
        message.contentType = interactive ? 3 : 1;
        // Content is set before parsing, so a payload that is not JSON still shows as its raw
        // text.
        message.content = payload;
        try {
            TextMessageIdentification tmi = new Gson().fromJson(payload, TextMessageIdentification.class);
            if (tmi != null) {
                message.ackIds = tmi.message_id;
                // For example, {"message_id":"abc","text":"hi"} gives ackIds "abc" and content
                // "hi", while interactive text keeps the whole JSON as content.
                if (!interactive && tmi.text != null) {
                    message.content = tmi.text;
                }
            }
        } catch (Exception e) {
            // When parsing fails, ackIds stays unset and the message is still returned with its
            // raw content.
            VPLog.getInstance().logDefault(TAG, "Text payload is not an identified message: " + payload);
        }
    }
}
