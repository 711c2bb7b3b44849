/*
 * Forwards Bluetooth headset connection changes and adapter power-state changes to the
 * BluetoothHelper singleton and logs each one. Headset events are wrapped in a
 * BluetoothHeadsetEvent. Adapter events pass the raw state integer through and log its readable
 * name.
 */
package com.garderio.voiceping.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.BluetoothHeadsetEvent;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.LogUtils;

/**
 * This receiver here only receive and handle:
 * - BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
 * - BluetoothAdapter.ACTION_STATE_CHANGED;
 */
public class BluetoothHeadsetReceiver extends BroadcastReceiver {

    /**
     * Public log tag, used for both LogUtils and VPLog entries.
     */
    public static final String TAG = "BluetoothHeadsetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.LOGI(TAG, "onReceive action: " + action);
        BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A default of 0 equals BluetoothProfile.STATE_DISCONNECTED, so an intent without the
            // extra is handled as a disconnection.
            int connectionState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
            // Transitional states such as connecting or disconnecting match no case and are
            // ignored.
            switch (connectionState) {
                case BluetoothProfile.STATE_CONNECTED:
                    LogUtils.LOGI(TAG, "State connected");
                    VPLog.getInstance().logDefault(TAG, "connected");
                    bluetoothHelper.handleBluetoothHeadsetEvent(new BluetoothHeadsetEvent(BluetoothHeadsetEvent.BluetoothHeadsetState.CONNECTED));
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtils.LOGI(TAG, "State disconnected");
                    VPLog.getInstance().logDefault(TAG, "disconnected");
                    bluetoothHelper.handleBluetoothHeadsetEvent(new BluetoothHeadsetEvent(BluetoothHeadsetEvent.BluetoothHeadsetState.DISCONNECTED));
                    break;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields BluetoothAdapter.ERROR, which is logged through the UNKNOWN
            // branch and still forwarded.
            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            VPLog.getInstance().logDefault(TAG, "Bluetooth adapter state change: " + getBluetoothAdapterStateName(bluetoothState));
            // The helper receives every adapter state, transitional states included, not just on
            // and off.
            bluetoothHelper.onBluetoothStateChanged(bluetoothState);
        }
    }


    /**
     * Maps an adapter state to a label for logging only. Unmatched values become "UNKNOWN: "
     * followed by the number.
     */
    public String getBluetoothAdapterStateName(int state) {
        String stateName;
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                stateName = "STATE_OFF";
                break;
            case BluetoothAdapter.STATE_ON:
                stateName = "STATE_ON";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                stateName = "STATE_TURNING_OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                stateName = "STATE_TURNING_ON";
                break;
            default:
                stateName = "UNKNOWN: " + state;
                break;
        }

        return stateName;
    }

    /**
     * Builds the filter this receiver is meant to be registered with. Priority 999 sits just under
     * SYSTEM_HIGH_PRIORITY (1000), which places it near the front of ordered broadcasts.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter headsetChangedFilter = new IntentFilter();
        headsetChangedFilter.setPriority(999);
        headsetChangedFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        headsetChangedFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return headsetChangedFilter;
    }
}
