package com.garderio.voiceping;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;

import org.junit.Test;

public class BluetoothHeadsetPttJobTest extends JobTest {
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
        Peer bob = readyToTalk();
        // a PTT headset (phone mic) connects; its talk key reaches the app as vendor AT commands
        BluetoothDevice headset = host.bluetoothHeadset("PTT Button H1");
        holdToTalk(bob, xevent(headset, 1), xevent(headset, 0));
    }
}
