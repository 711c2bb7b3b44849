package com.garderio.voiceping;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BluetoothHeadsetPttJobTest extends JobTest {
    private Peer bob;

    /** Between the press and the release, the other client gets a voice message on the channel. */
    private void talk(Runnable press, Runnable release) throws Exception {
        press.run();
        host.elapse(1500);
        release.run();
        host.elapse(1000);
        assertEquals(101, bob.next(MessageType.StartTalking).receiveChannelId);
        assertTrue(bob.next(MessageType.Audio).payload.length > 0);
        bob.next(MessageType.StopTalking);
    }

    /** The headset's talk key, as its vendor-specific AT command +XEVENT=TALK,1 (press) or 0 (release). */
    private Runnable xevent(BluetoothDevice headset, int value) {
        return () -> {
            host.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                    .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                    .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, BluetoothHeadset.AT_CMD_TYPE_SET)
                    .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{"TALK", value})
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
            host.run();
        };
    }

    @Test
    public void bluetoothPttHeadsetTalkKeySendsVoice() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        assertTrue(host.await(() -> VoiceOverApplication.isConnected() && "2_101".equals(UserDataHelper.getPTTTargetComposedID()), 10000));
        // a PTT headset (phone mic) connects; its talk key reaches the app as vendor AT commands
        BluetoothDevice headset = host.bluetoothHeadset("PTT Button H1");
        talk(xevent(headset, 1), xevent(headset, 0));
    }
}
