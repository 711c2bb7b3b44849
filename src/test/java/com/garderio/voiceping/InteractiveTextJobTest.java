package com.garderio.voiceping;

import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.junit.Test;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InteractiveTextJobTest extends JobTest {
    @Test
    public void chosenOptionReachesTheServerAndTheSender() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        Peer bot = Peer.signIn(server, "bob@acme.test", "bob-pass");
        String id = TextMessageIdentification.generateMessageID(1, MessageType.interactive_text.getType(), 1, bot.user.getId(), System.currentTimeMillis());
        String question = "{\"title\":\"Dock 4 clear?\",\"options\":[{\"title\":\"Yes\",\"option_id\":\"y\"},{\"title\":\"Not yet\",\"option_id\":\"n\"}]}";
        BufferPacker p = new MessagePack().createBufferPacker();
        p.writeArrayBegin(5).write(1).write(MessageType.interactive_text.getType()).write(bot.user.getId()).write(1)
                .write(new Gson().toJson(new TextMessageIdentification(id, question))).writeArrayEnd();
        bot.send(p.toByteArray());
        assertTrue(host.await(() -> host.current() instanceof InteractiveTextActivity, 10000));
        host.current().findViewById(R.id.btn_option_2).performClick();
        assertTrue(host.await(() -> server.getReply(id) != null, 10000));
        Map<String, String> reply = server.getReply(id);
        assertEquals("n", reply.get("option_id"));
        assertEquals("1", reply.get("user_id"));
        assertEquals("Not yet", bot.next(MessageType.Text).content);
    }
}
