/*
 * Bob sends alice, user 1, a yes-or-no question as raw MessagePack, and she presses the second
 * option on the screen that opens. The test checks that the server recorded option "n" from user
 * 1, and that bob got the option's title "Not yet" back as a text. A signed-up outsider then asks
 * the same question, and the test waits until that sender's name appears.
 */
package com.garderio.voiceping;

import android.widget.TextView;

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
        // The returned message id is the key under which the server stores the reply.
        String id = ask(bot);
        assertTrue(host.await(() -> host.current() instanceof InteractiveTextActivity, 10000));
        // Button 2 corresponds to the second option in the question JSON, whose option_id is "n".
        host.current().findViewById(R.id.btn_option_2).performClick();
        assertTrue(host.await(() -> server.getReply(id) != null, 10000));
        Map<String, String> reply = server.getReply(id);
        assertEquals("n", reply.get("option_id"));
        // The user id is "1" because ask addresses user 1, the signed-in alice.
        assertEquals("1", reply.get("user_id"));
        assertEquals("Not yet", bot.next(MessageType.Text).content);

        // asked by a user the app does not know yet, the question shows the sender once fetched
        Peer.signUpOutsider(server);
        ask(Peer.signIn(server, "erin@other.test", "p"));
        assertTrue(host.await(() -> host.current() instanceof InteractiveTextActivity && "Erin Outsider".equals(
                ((TextView) host.current().findViewById(R.id.inflater_recent_user_tv_sender_name)).getText().toString()), 10000));
    }

    /** The sender asks user 1 a yes-or-no question; returns its message id. */
    private static String ask(Peer from) throws Exception {
        // The id is built from channel type 1, the interactive type, recipient 1, the sender's id
        // and the current time. The timestamp keeps the two calls' ids apart.
        String id = TextMessageIdentification.generateMessageID(1, MessageType.interactive_text.getType(), 1, from.user.getId(), System.currentTimeMillis());
        String question = "{\"title\":\"Dock 4 clear?\",\"options\":[{\"title\":\"Yes\",\"option_id\":\"y\"},{\"title\":\"Not yet\",\"option_id\":\"n\"}]}";
        BufferPacker p = new MessagePack().createBufferPacker();
        // The packed array has five elements: channel type 1, message type, sender id, recipient
        // 1, and the JSON of the id and question. Sender comes before recipient here, the reverse
        // of generateMessageID.
        p.writeArrayBegin(5).write(1).write(MessageType.interactive_text.getType()).write(from.user.getId()).write(1)
                .write(new Gson().toJson(new TextMessageIdentification(id, question))).writeArrayEnd();
        from.send(p.toByteArray());
        return id;
    }
}
