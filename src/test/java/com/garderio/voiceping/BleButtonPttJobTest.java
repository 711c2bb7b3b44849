package com.garderio.voiceping;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BleButtonPttJobTest extends JobTest {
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

    @Test
    public void pairedBleButtonSendsVoice() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        assertTrue(host.await(() -> VoiceOverApplication.isConnected() && "2_101".equals(UserDataHelper.getPTTTargetComposedID()), 10000));
        // the button's GATT table: a service whose characteristic notifies 01 on press, 00 on release
        BluetoothGattService service = new BluetoothGattService(Constants.SEECODE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(Constants.SEECODE_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        key.addDescriptor(new BluetoothGattDescriptor(Constants.SEECODE_NOTIFY_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(key);

        // settings, map hardware: pairing asks for location, then scans
        main.findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        host.current().findViewById(R.id.tvMapHardware).performClick();
        host.run();
        host.current().findViewById(R.id.button_seecode_mapping).performClick();
        host.allowPermissions();
        BluetoothDevice button = host.bleDevice("SHP-01", service);
        assertTrue(UserDataHelper.isSeecodePaired());
        host.back();
        host.back();
        talk(() -> host.bleNotify(button, key, (byte) 1), () -> host.bleNotify(button, key, (byte) 0));
    }
}
