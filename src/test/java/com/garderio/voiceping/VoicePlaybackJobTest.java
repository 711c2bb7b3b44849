/*
 * Checks that voice bob sends to channel 101 plays on alice's speaker, raises a notification
 * naming the sender and the channel, and plays again when tapped in the conversation history. Each
 * playback is judged by the byte count and dominant pitch of the host's speaker buffer, which is
 * reset between the two plays.
 */
package com.garderio.voiceping;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.garderio.voiceping.audio.AudioParams;

import org.junit.Test;

import static com.garderio.voiceping.PushToTalkJobTest.pitch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoicePlaybackJobTest extends JobTest {
    @Test
    public void voiceFromTheChannelPlaysIsNotifiedAndReplaysFromHistory() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        byte[] voice = PushToTalkJobTest.voice(440, 50);
        // Each encoded frame of ENCODER_SIZE bytes decodes to FRAME_SIZE 16-bit samples, which is
        // FRAME_SIZE*2 bytes; the integer division drops any trailing partial frame.
        int played = voice.length / AudioParams.ENCODER_SIZE * AudioParams.FRAME_SIZE * 2;
        PushToTalkJobTest.talk(bob, 2, 101, voice);
        assertTrue(host.await(() -> host.speaker.size() == played, 5000));
        // The measured pitch may differ from 440 Hz by up to 20 Hz.
        assertEquals(440, pitch(host.speaker.toByteArray()), 20);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Bob Driver @ Warehouse: voice message", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

        host.speaker.reset();
        RecyclerView history = open(main, "2_101").findViewById(android.R.id.list);
        assertTrue(host.await(() -> history.getChildCount() == 1, 5000));
        // Tapping the content area of the single history row replays the stored voice.
        history.getChildAt(0).findViewById(R.id.layoutContent).performClick();
        assertTrue(host.await(() -> host.speaker.size() == played, 5000));
        assertEquals(440, pitch(host.speaker.toByteArray()), 20);
    }
}
