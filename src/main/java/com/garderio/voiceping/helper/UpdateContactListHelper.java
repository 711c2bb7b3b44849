/*
 * Schedules a repeating broadcast of ACTION_ALARM_UPDATE_CONTACT_LIST every 15 minutes. A single
 * instance holds the alarm manager and pending intent, and mIsRunning keeps repeated calls to
 * scheduleUpdateContactList from registering the alarm again. onDestroy cancels the alarm and
 * drops the instance, so the next getInstance builds a fresh one that can schedule again.
 */
package com.garderio.voiceping.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garderio.voiceping.VoiceOverApplication;

public class UpdateContactListHelper {
    /**
     * Namespaced by the class's canonical name; a receiver must register for this exact action.
     */
    public static final String ACTION_ALARM_UPDATE_CONTACT_LIST = UpdateContactListHelper.class.getCanonicalName() +
            ".ACTION_ALARM_UPDATE_CONTACT_LIST";

    private Context mContext;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private static UpdateContactListHelper mInstance;
    private boolean mIsRunning;

    private UpdateContactListHelper() {
        mContext = VoiceOverApplication.getInstance();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ACTION_ALARM_UPDATE_CONTACT_LIST);
        // Request code 0 and no flags; the same PendingIntent is later passed to cancel.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        mIsRunning = false;
    }

    public static UpdateContactListHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateContactListHelper();
        }
        return mInstance;
    }

    public void scheduleUpdateContactList() {
        LogUtils.LOGI("UpdateContact", "UpdateContactListHelper scheduleUpdateContactList");

        if (!mIsRunning) {
            LogUtils.LOGI("UpdateContact", "UpdateContactListHelper scheduleUpdateContactList is not running, schedule");
            mIsRunning = true;
            // 1000 * 60 * 15 = 900000 ms, so the first broadcast fires 15 minutes from now and
            // repeats every 15 minutes of elapsed time, waking the device.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 15, 1000 * 60 * 15, mPendingIntent);
        }
    }

    public void onDestroy() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
        mInstance = null;
    }
}
