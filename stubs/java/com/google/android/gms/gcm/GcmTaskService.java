// Stand-in for Google Play services' GcmTaskService: each start request runs onRunTask on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final TaskParams params = new TaskParams(intent == null ? null : intent.getStringExtra("tag"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRunTask(params);
            }
        }, "GcmTask").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
