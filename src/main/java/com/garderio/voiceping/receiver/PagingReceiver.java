/*
 * Drives a repeating page alert with alarms. Each time the alarm fires, it checks whether
 * PageAlertProcessor wants alerting to stop and whether the paging window is still open. If both
 * allow it, it plays the page sound through a PagingTask and, when repeating is enabled, schedules
 * itself again for "paging_interval_in_s" seconds later. Otherwise it stops alerting and cancels
 * its own alarm. Rescheduling and cancelling both rebuild the same PendingIntent from REQUEST_CODE
 * and the incoming intent.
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
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.asynctask.PagingTask;
import com.garderio.voiceping.vp.PageAlertProcessor;
import com.tumblr.remember.Remember;

public class PagingReceiver extends BroadcastReceiver {
    private static final String TAG = PagingReceiver.class.getSimpleName();
    /**
     * The alarm is matched through this request code and the intent, so scheduling code elsewhere
     * must use the same code for cancel to reach it.
     */
    public static final int REQUEST_CODE = 1004;
    @Override
    public void onReceive(Context context, Intent intent) {
        PageAlertProcessor pageAlertProcessor = PageAlertProcessor.getInstance();
        AlarmManager processTimer = (AlarmManager) VoiceOverApplication.getContext().getSystemService
                (Context.ALARM_SERVICE);
        // The incoming intent is wrapped again with FLAG_UPDATE_CURRENT, so the next alarm fires
        // with the same action and extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(VoiceOverApplication.getContext(),REQUEST_CODE,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // The order matters: the processor is asked first, and the time window is checked only
        // when it does not ask to stop.
        if(!pageAlertProcessor.checkLastAlertMessageIfNeedToStopAlerting() && stillInValidInterval()) {
            VPLog.getInstance().logDefault(TAG, "AlarmReceiver onReceive no need to stop, play notification sound");
            // The Handler binds to the looper of the thread running onReceive, so the task start
            // is posted to run after this method returns.
            final Handler workerHandler = new Handler();
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PagingTask pagingTask = new PagingTask();
                        // THREAD_POOL_EXECUTOR lets the sound task run in parallel with other
                        // AsyncTasks instead of queueing behind them on the serial executor.
                        pagingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } catch (Exception e) {
                        VPLog.getInstance().logDefault(TAG, "Catching exception: " + e.getMessage());
                    }
                }
            });
            if(Remember.getBoolean("should_repeat_page_sound", true)){
                VPLog.getInstance().logDefault(TAG, "Paging interval is: " + Remember.getInt("paging_interval_in_s", 30) + "s");
                // Seconds to milliseconds: the default 30 becomes 30000, so the next alarm is 30 s
                // from now.
                int paging_interval = Remember.getInt("paging_interval_in_s", 30) * 1000;
                // Before Android M a plain set is used. From M, setExactAndAllowWhileIdle lets the
                // alarm fire at its time even in Doze.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (processTimer != null) {
                        processTimer.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+paging_interval , pendingIntent);
                    }
                } else {
                    if(processTimer!=null) {
                        processTimer.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+paging_interval,pendingIntent);
                    }
                }
            }
        }else {
            // processTimer is not null-checked on this path, unlike the scheduling path.
            PageAlertProcessor.getInstance().stopAlerting();
            processTimer.cancel(pendingIntent);
            VPLog.getInstance().logDefault(TAG,"AlarmReceiver onReceive need to stop, DO NOT play notification sound");
        }
    }

    /**
     * Reports whether paging began no more than Constants.PAGING_INTERVAL_LIMIT ms ago. A missing
     * "paging_start_time" defaults to now, so the elapsed time is about 0 and the result is true.
     */
    private boolean stillInValidInterval() {
        long pagingStartTime = Remember.getLong("paging_start_time",
                System.currentTimeMillis());

        boolean stillInValidInterval = false;
        // Example: paging started 10000 ms ago, so the check passes while the limit is at least
        // 10000.
        if ((System.currentTimeMillis() - pagingStartTime) <= Constants.PAGING_INTERVAL_LIMIT) {
            stillInValidInterval = true;
        }

        VPLog.getInstance().logDefault(TAG, "how long ago: " + (System.currentTimeMillis() - pagingStartTime));
        VPLog.getInstance().logDefault(TAG, "still in valid interval: " + stillInValidInterval);

        return stillInValidInterval;
    }
}
