/*
 * Fills the app's external audio folder with 1000 empty wav files whose modification times rise
 * one second apart. Bob then talks on channel 101, and the test checks that the incoming voice
 * message removes the file with the earliest time, keeps the next one, and leaves the count at
 * 1000.
 */
package com.garderio.voiceping;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertTrue;

public class DeleteOldFilesJobTest extends JobTest {
    @Test
    public void aVoiceMessageSavedInAFullAudioFolderDeletesTheOldestFile() throws Exception {
        File dir = new File(host.app.getExternalFilesDir(null), "audio");
        assertTrue(dir.mkdirs());
        // File i is stamped at base + i × 1000 ms, so 0.wav is the oldest and 999.wav is 999 000
        // ms newer. Because of the &&, setLastModified runs only if createNewFile succeeded.
        for (int i = 0; i < 1000; i++) assertTrue(new File(dir, i + ".wav").createNewFile() && new File(dir, i + ".wav").setLastModified(1_000_000_000_000L + i * 1000));
        signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        PushToTalkJobTest.talk(bob, 2, 101, PushToTalkJobTest.voice(440, 50));
        assertTrue(host.await(() -> !new File(dir, "0.wav").exists(), 10000));
        assertTrue(new File(dir, "1.wav").exists() && dir.list().length == 1000);
    }
}
