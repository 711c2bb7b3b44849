package com.garderio.voiceping.receiver;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.event.EarphoneEvent;
import com.garderio.voiceping.helper.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * This receiver will listen to the vendor specific headset events and handle it accordingly.
 */
public class VendorSpecificHeadsetEventReceiver extends BroadcastReceiver {

    /** The cmd will be +XEVENT if we want to handle Headset Event */
    public static final String EVENT_CMD = "+XEVENT";
    /**
     * Arguments of a +XEVENT command arrive as a String name followed by an Integer value.
     */
    public static final String PARAMS_TALK = "TALK";
    public static final int PARAMS_TALK_PRESS = 1;
    public static final int PARAMS_TALK_RELEASE = 0;
    /**
     * A talk press that comes within this many milliseconds of the last release is dropped.
     */
    public static final long SPAM_INTERVAL_IN_MILLIS = 500;

    /**
     * Static so that it survives between broadcasts, even if each one gets a new receiver
     * instance. It starts at 0, so the first press always passes the interval check.
     */
    private static long mLastStopRecordTimestamp;

    public VendorSpecificHeadsetEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Utils.showBluetoothDeviceTypeForDebugging(context);
        // Vendor events are acted on only while a Dellking device is connected.
        if (!Utils.isDellkingDeviceConnected()) {

            LogUtils.LOGI("VendorCmd", "Dellking is not connected, do nothing");
            return;
        }

        handleVendorSpecificHeadsetEvent(intent);
    }

    /**
     * Handle the vendor specific headset event. At the moment it will handle following:<br/>
     * 1. Cmd: +XEVENT, this is a Dellking device talk button event. The param will be TALK. <br/>
     * 2. Param value: 1 -> Talk start button press <br/>
     * 3. Param value: 0 -> Talk stop (button release) <br/>
     * 4. Ignore a press that follows the last release too closely <br/>
     * @param intent which contain the information.
     */
    private void handleVendorSpecificHeadsetEvent(Intent intent) {

        LogUtils.LOGI("VendorCmd", "VendorSpecificHeadsetEventReceiver handleVendorSpecificHeadsetEvent");

        String eventCmd = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
        int eventCmdType = intent.getIntExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1);
        Object[] objs = (Object[])intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);

        // Only command type 2 with exactly two args, a String then an Integer, is handled.
        // Anything else falls through to the diagnostic log below.
        if (EVENT_CMD.equals(eventCmd) &&
            2 == eventCmdType &&
            (null != objs && objs.length == 2) &&
            (objs[0] instanceof String && objs[1] instanceof Integer)) {

            String param = (String)objs[0];
            int value = (int)objs[1];

            LogUtils.LOGI("VendorCmd", "Param: " + param + " | value: " + value);

            if (PARAMS_TALK.equals(param)) {

                // Only 1 counts as a press. Any other value is handled as a release.
                if (value == PARAMS_TALK_PRESS) {

                    long currentTimestamp = System.currentTimeMillis();
                    // For example, a release at t=1000 and a press at t=1400 give 400 ms, so the
                    // press is ignored. A press at t=1600 gives 600 ms and is posted.
                    long distance = currentTimestamp - mLastStopRecordTimestamp;
                    if (distance > SPAM_INTERVAL_IN_MILLIS) {

                        LogUtils.LOGI("VendorCmd", "start talking distance: " + distance);
                        EventBus.getDefault().post(new EarphoneEvent(4));
                    } else {

                        LogUtils.LOGI("VendorCmd", "Distance: " + distance + " ms, spam -> ignore");
                    }

                } else {

                    LogUtils.LOGI("VendorCmd", "stop talking");
                    // Stored so that the next press can be checked against this release.
                    mLastStopRecordTimestamp = System.currentTimeMillis();
                    EventBus.getDefault().post(new EarphoneEvent(5));
                }
            } else {

                LogUtils.LOGI("VendorCmd", "Not TALK, do nothing");
            }

        } else {

            // show error
            String message = "Cmd: " + eventCmd + " type: " + eventCmdType + " Objs ";
            message += (objs == null ? "null" : "not null + size: " + objs.length);

            if (null != objs && objs.length == 2) {

                if (objs[0] instanceof String) {

                    message += " [0] String";
                } else {

                    message += " [0] not string";
                }

                if (objs[1] instanceof Integer) {

                    message += " [1] Integer";
                } else {

                    message += " [1] not Integer";
                }
            }

            LogUtils.LOGI("VendorCmd", "Error: " + message);
        }
    }
}
