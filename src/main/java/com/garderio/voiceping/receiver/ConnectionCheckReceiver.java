/*
 * Runs one connection check each time its alarm fires. It records the time, restarts
 * VoicePingServices if the service is down and the user has not exited the app, and starts a
 * CheckingTask. It then re-arms a one-shot alarm with the same intent, so every receipt at time T
 * schedules the next at T plus PERIODIC_CONNECTION_CHECK_INTERVAL.
 */
package com.garderio.voiceping.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.asynctask.CheckingTask;
import com.garderio.voiceping.services.VoicePingServices;

/**
 * This Broadcast is intended to do connection check periodically.
 */
public class ConnectionCheckReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionCheckReceiver.class.getSimpleName();

    public static final int REQUEST_CODE = 1001;

    public static final int REQUEST_CODE_DURING_DISCONNECTION = 1002;

    /**
     * Wall-clock milliseconds of the latest onReceive, written first so it is updated even if
     * later steps fail.
     */
    public static long sLastExecutionTime;

    @Override
    public void onReceive(Context context, final Intent intent) {

        sLastExecutionTime = System.currentTimeMillis();

        if (!VoiceOverApplication.isMyServiceRunning(VoicePingServices.class, context)) {
            if (Utils.isUserUsingApp()) {
                VPLog.getInstance().logDefault(TAG, "App is not manually exited. And service is not running.\n" +
                        "Restarting the service");
                context.startService(new Intent(context, VoicePingServices.class));
            } else {
                VPLog.getInstance().logDefault(TAG, "App is being exited manually last time");
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "Service is already running");
        }

        // The Handler binds to the calling thread's looper, so the task start is deferred until
        // after this receive call has run through.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                try {
                    CheckingTask task = new CheckingTask();
                    // THREAD_POOL_EXECUTOR lets the check run in parallel rather than queue behind
                    // other tasks on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } catch (Exception e) {
                    VPLog.getInstance().logDefault(TAG, "Catching exception: " + e.getMessage());
                }
            }
        });


        // Schedule the next connection check
        AlarmManager alarmManager = (AlarmManager) VoiceOverApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // Reuses the received intent under REQUEST_CODE. FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing matching PendingIntent instead of creating a second one.
        PendingIntent pendingConnectionChecking = PendingIntent.getBroadcast(VoiceOverApplication.getContext(), ConnectionCheckReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /** SDK < 23 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (alarmManager != null) {
                // On older releases a plain RTC_WAKEUP alarm is used.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.PERIODIC_CONNECTION_CHECK_INTERVAL, pendingConnectionChecking);
            }
        }
        /** SDK >= 23 */
        else if (alarmManager != null) {
            // This alarm may fire during Doze but is one-shot, so the chain keeps going only while
            // each receipt re-arms it.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.PERIODIC_CONNECTION_CHECK_INTERVAL, pendingConnectionChecking);
        }
    }
}
