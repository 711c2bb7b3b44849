/*
 * Activity with no layout that, once created, marks the Bluetooth headset as connected in the
 * shared VoiceProcessorState, posts an EarphoneEvent on the default EventBus and finishes at once.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.os.Bundle;

import com.garderio.voiceping.event.EarphoneEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

/**
 * Marks the Bluetooth headset as connected, posts an earphone event and closes itself.
 */
public class BluetoothReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGI("Bluetooth","BTReceiverAct Bluetooth Headset clicked");
        // The flag is set before the event is posted, so a subscriber that reads the state when
        // the event arrives sees the headset as connected.
        VoiceProcessorState.getInstance().setIsBluetoothHeadsetConnected(true);
        EventBus.getDefault().post(new EarphoneEvent());
        finish();
    }
}
