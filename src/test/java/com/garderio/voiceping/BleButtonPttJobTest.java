/*
 * Pairs a simulated BLE push-to-talk button through the settings screens and checks that its
 * notifications carry a transmission to a signed-in peer. The GATT service, its notifying
 * characteristic and that characteristic's descriptor are built from the app's UUID constants, so
 * the scanned device offers what the app looks for. holdToTalk is given a press action that
 * notifies 1 and a release action that notifies 0 on that characteristic.
 */
package com.garderio.voiceping;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.garderio.voiceping.helper.UserDataHelper;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BleButtonPttJobTest extends JobTest {
    @Test
    public void pairedBleButtonSendsVoice() throws Exception {
        Peer bob = readyToTalk();
        // the button's GATT table: a service whose characteristic notifies 01 on press, 00 on release
        BluetoothGattService service = new BluetoothGattService(Constants.SEECODE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic is both notifiable and writable, and its descriptor is writable.
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(Constants.SEECODE_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        key.addDescriptor(new BluetoothGattDescriptor(Constants.SEECODE_NOTIFY_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(key);

        // settings, map hardware: pairing asks for location, then scans
        host.current().findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        host.current().findViewById(R.id.tvMapHardware).performClick();
        host.run();
        host.current().findViewById(R.id.button_seecode_mapping).performClick();
        // The pairing scan needs the location permission; bleDevice then presents a device named
        // SHP-01 carrying the service built above.
        host.allowPermissions();
        BluetoothDevice button = host.bleDevice("SHP-01", service);
        assertTrue(UserDataHelper.isSeecodePaired());
        // Two back presses leave the mapping and profile screens, returning to the conversation
        // where holdToTalk runs.
        host.back();
        host.back();
        holdToTalk(bob, () -> host.bleNotify(button, key, (byte) 1), () -> host.bleNotify(button, key, (byte) 0));
    }
}
