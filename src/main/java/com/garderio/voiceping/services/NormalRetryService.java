/*
 * Each start request builds and runs a fresh RetryClient tied to this service, and the service
 * refuses binding by returning a null binder.
 */
package com.garderio.voiceping.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garderio.voiceping.VPLog;

/**
 * Plain started service that resends unsent messages once; RetryClient stops it when done.
 */
public class NormalRetryService extends Service {
    private static final String TAG = NormalRetryService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VPLog.getInstance().logDefault(TAG, "NormalRetryService started");
        new RetryClient(this).execute();
        // START_NOT_STICKY means the system does not recreate this service on its own if the
        // process is killed mid-retry; it runs again only when started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
