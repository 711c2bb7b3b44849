/*
 * Handles the periodic contact-list alarm by asking JobManager to sync contacts only when the user
 * is not actively looking at the app, meaning the screen is off or the app is in the background.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.network.JobManager;

public class UpdateContactListAlarmReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.LOGI("UpdateContact","UpdateContactListAlarmReceiver onReceive");
        // Both conditions must hold to skip the sync; with the screen on but the app in the
        // background, the sync still runs.
        if(VoiceOverApplication.getInstance().isScreenOn() && VoiceOverApplication.getInstance().isAppInForeground()) {
            LogUtils.LOGI("UpdateContact","UpdateContactListAlarmReceiver onReceive DO NOT refresh contact list");
        }else {
            LogUtils.LOGI("UpdateContact","UpdateContactListAlarmReceiver onReceive do refresh contact list");
            JobManager.getInstance().syncContactsIfNeed();
        }
    }
}
