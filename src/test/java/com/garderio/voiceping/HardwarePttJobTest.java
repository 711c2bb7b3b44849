/*
 * Drives push-to-talk from hardware by broadcasting intents. It covers the vendor key-down and
 * key-up actions, the media record button, and, after a wired headset with a microphone is plugged
 * in, the headset hook key. Each press and release pair goes through holdToTalk, which expects bob
 * to get start, audio and stop on channel 101.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.view.KeyEvent;

import com.garderio.voiceping.receiver.CustomPttPhoneReceiver;

import org.junit.Test;

public class HardwarePttJobTest extends JobTest {
    private Peer bob;

    /**
     * host.run after each broadcast lets receivers handle it before the next step or the timed
     * wait.
     */
    private void send(Intent intent) {
        host.app.sendBroadcast(intent);
        host.run();
    }

    private void talk(Intent press, Intent release) throws Exception {
        holdToTalk(bob, () -> send(press), () -> send(release));
    }

    /**
     * Press and release both pass an identical ACTION_UP event. The test expects such a pair to
     * start and then end a transmission.
     */
    private Intent key(int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void mediaButtonVendorPttAndWiredHeadsetKeyEachSendVoice() throws Exception {
        bob = readyToTalk();
        talk(new Intent(CustomPttPhoneReceiver.ACTION_PTT_KEY_DOWN), new Intent(CustomPttPhoneReceiver.ACTION_PTT_KEY_UP));
        talk(key(KeyEvent.KEYCODE_MEDIA_RECORD), key(KeyEvent.KEYCODE_MEDIA_RECORD));
        // The plug broadcast, with state 1 and microphone 1, must come before the headset hook
        // pair is tried.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        talk(key(KeyEvent.KEYCODE_HEADSETHOOK), key(KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
