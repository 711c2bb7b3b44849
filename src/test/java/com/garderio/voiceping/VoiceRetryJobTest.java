/*
 * Records two seconds of voice while alice's router connection is cut, then checks that the
 * message is shown as unsent and is later delivered once. Bob's peer must receive a StartTalking
 * addressed to him, audio frames that decode to a 440 Hz tone, and a StopTalking. The row's
 * offline marker must then hide, and no second StartTalking may arrive in the next five seconds.
 */
package com.garderio.voiceping;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static com.garderio.voiceping.TextMessageJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VoiceRetryJobTest extends JobTest {
    @Test
    public void aVoiceMessageThatFailedIsSentAgainOverANewConnection() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        MessageActivity chat = conversation(main, bob);
        RecyclerView history = chat.findViewById(android.R.id.list);
        // a press within half a second of bob's text would talk over him
        host.elapse(600);
        host.microphone(440);
        // The cut comes after the microphone is set but before the press, so the whole recording
        // happens without a live connection.
        server.cut("alice@acme.test");
        View talk = chat.findViewById(R.id.fm_voice_rl_voice_input);
        touch(talk, MotionEvent.ACTION_DOWN);
        host.elapse(2000);
        touch(talk, MotionEvent.ACTION_UP);
        host.elapse(1500);
        // the router never accepted the start: the voice message is kept unsent
        assertTrue(host.await(() -> history.getAdapter().getItemCount() == 2 && row(history, 1).findViewById(R.id.offline).getVisibility() == View.VISIBLE, 5000));
        // over the new connection the retry service sends the stored voice to bob, once
        for (int i = 0; i < 30 && !bob.has(MessageType.StopTalking); i++) host.elapse(1000);
        // The loop above stops as soon as bob holds a StopTalking, which gives the retry at most
        // 30 simulated seconds; frames are then read in the order they arrived.
        assertEquals(bob.user.getId(), bob.next(MessageType.StartTalking).receiveId);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        while (bob.has(MessageType.Audio)) PushToTalkJobTest.decode(bob.next(MessageType.Audio).payload, pcm);
        // All audio payloads are decoded in order into one buffer, so the pitch is measured over
        // the whole resent message.
        assertEquals(440, PushToTalkJobTest.pitch(pcm.toByteArray()), 20);
        bob.next(MessageType.StopTalking);
        assertTrue(host.await(() -> row(history, 1).findViewById(R.id.offline).getVisibility() == View.GONE, 5000));
        // Five more seconds without a StartTalking shows that the message was not sent a second
        // time.
        host.elapse(5000);
        assertFalse(bob.has(MessageType.StartTalking));
    }
}
