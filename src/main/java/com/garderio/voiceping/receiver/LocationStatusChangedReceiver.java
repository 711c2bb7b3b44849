/*
 * On each broadcast, asks the location tracking manager to re-check location status, but only
 * while location is reported enabled; otherwise the broadcast is ignored.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.locationtracking.LocationTrackingManager;
import com.garderio.voiceping.locationtracking.LocationUtil;

public class LocationStatusChangedReceiver extends BroadcastReceiver {
    private final String TAG = LocationStatusChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationUtil.isEnabled()) { //if location is enabled
            LocationTrackingManager.getInstance().checkLocationStatus();
        }
    }
}
