/*
 * Builds each kind of frame with MessageHelper, unpacks it again, and checks the header fields and
 * any payload. The header helper asserts the message type, channel type, sender and receiver, and
 * expects receiveId and receiveChannelId to be equal; each test then checks the fields specific to
 * its frame kind. A frame that cannot be parsed, or null, unpacks to null.
 */
package com.garderio.voiceping.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each kind of frame MessageHelper builds unpacks to the fields it was built from. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {
    private static final int GROUP = ChannelType.Group_type.getType();
    private static final int PRIVATE = ChannelType.Private_type.getType();

    private final MessageHelper helper = MessageHelper.getInstance();

    private static Message header(byte[] frame, MessageType type, int channelType, int sender, int receiver) {
        Message m = MessageHelper.getInstance().unpackMessage(frame);
        assertEquals(type.getType(), m.messageType);
        assertEquals(channelType, m.channelType);
        assertEquals(sender, m.senderUserId);
        assertEquals(receiver, m.receiveId);
        // Both receiver fields are compared with the same value, so a frame that fills only one of
        // them fails.
        assertEquals(receiver, m.receiveChannelId);
        return m;
    }

    @Test
    public void sessionMessages() {
        header(helper.createConnectMessage(7), MessageType.Connection, PRIVATE, 7, 0);
        header(helper.updateUserStatus(7, 2), MessageType.Status, PRIVATE, 7, 0);
        // The connection test frame takes its sender from the stored user id rather than from an
        // argument.
        header(helper.createConnectionTestMessage(), MessageType.connection_test, PRIVATE, UserDataHelper.getUserId(), 0);
    }

    @Test
    public void voiceMessages() {
        // The 13-digit millisecond timestamp must come back intact, not truncated.
        assertEquals(1234567890123L, header(helper.createStartRecordMessage(7, 30, GROUP, 1234567890123L),
                MessageType.StartTalking, GROUP, 7, 30).timeStamp);
        // Stop frames carry no ack ids.
        assertNull(header(helper.createStopRecordMessage(7, 9, PRIVATE), MessageType.StopTalking, PRIVATE, 7, 9).ackIds);
        Message audio = header(helper.createAudioMessage(7, 30, GROUP, new byte[]{1, 2, 3, 4, 5}, 4), MessageType.Audio, GROUP, 7, 30);
        // Only the first 4 of the 5 bytes are sent, as set by the length argument.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, audio.payload);
    }

    @Test
    public void receipts() {
        // The ack ids JSON array string is carried unchanged.
        assertEquals("[\"a\",\"b\"]", header(helper.createAckReceiveMessage(9, 7, PRIVATE, "[\"a\",\"b\"]"),
                MessageType.delivered_message, PRIVATE, 9, 7).ackIds);
        // Read frames take the sender from the stored user id and put the peer, 7, as the
        // receiver.
        assertEquals("m1", header(helper.createReadMessage(7, PRIVATE, "m1"),
                MessageType.read_message, PRIVATE, UserDataHelper.getUserId(), 7).ackIds);
    }

    @Test
    public void textCarriesIdAndText() {
        String json = new Gson().toJson(new TextMessageIdentification("1_15_30_7_1000.txt", "héllo"));
        Message text = header(helper.createTextMessageForSending(GROUP, 7, 30, json), MessageType.Text, GROUP, 7, 30);
        // The id from the JSON lands in ackIds and the text in content, and the é must survive the
        // encoding.
        assertEquals("1_15_30_7_1000.txt", text.ackIds);
        assertEquals("héllo", text.content);
        assertEquals(1, text.contentType);
    }

    @Test
    public void unreadableFrameGivesNull() {
        // A one-byte frame that cannot be unpacked gives null rather than an exception.
        assertNull(helper.unpackMessage(new byte[]{(byte) 0xc1}));
        assertNull(helper.unpackMessage(null));
    }
}
