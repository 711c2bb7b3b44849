/*
 * Reacts to a time-changed broadcast by logging it and starting the ServerTimeSynchronizer
 * service, so server time is synchronized again after the device clock changes.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.services.ServerTimeSynchronizer;

public class TimeChangedReceiver extends BroadcastReceiver {
    public static final String TAG = TimeChangedReceiver.class.getSimpleName();

    public TimeChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        VPLog.getInstance().logDefault(TAG, "Time changed.");

        Intent serverTimeSyncIntent = new Intent(context, ServerTimeSynchronizer.class);
        // The start goes through Utils.safelyStartService rather than a direct startService call,
        // and the intent carries no extras.
        Utils.safelyStartService(context, serverTimeSyncIntent);
    }
}
