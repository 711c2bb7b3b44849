package com.garderio.voiceping;

import android.content.Intent;
import android.view.KeyEvent;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.receiver.CustomPttPhoneReceiver;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HardwarePttJobTest extends JobTest {
    private Peer bob;

    private void send(Intent intent) {
        host.app.sendBroadcast(intent);
        host.run();
    }

    private Intent key(int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Between the press and the release, the other client gets a voice message on the channel. */
    private void talk(Intent press, Intent release) throws Exception {
        send(press);
        host.elapse(1500);
        send(release);
        host.elapse(1000);
        assertEquals(101, bob.next(MessageType.StartTalking).receiveChannelId);
        assertTrue(bob.next(MessageType.Audio).payload.length > 0);
        bob.next(MessageType.StopTalking);
    }

    @Test
    public void mediaButtonVendorPttAndWiredHeadsetKeyEachSendVoice() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        // the main screen makes the first favourite, the Warehouse channel, the PTT target
        assertTrue(host.await(() -> VoiceOverApplication.isConnected() && "2_101".equals(UserDataHelper.getPTTTargetComposedID()), 10000));
        talk(new Intent(CustomPttPhoneReceiver.ACTION_PTT_KEY_DOWN), new Intent(CustomPttPhoneReceiver.ACTION_PTT_KEY_UP));
        talk(key(KeyEvent.KEYCODE_MEDIA_RECORD), key(KeyEvent.KEYCODE_MEDIA_RECORD));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        talk(key(KeyEvent.KEYCODE_HEADSETHOOK), key(KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
