/*
 * Runs GridUtils.runGridConnectService over and over on one shared background thread, once every
 * RUN_INTERVAL milliseconds. Each intent that reaches the service cancels the pending run and
 * starts a new cycle, so repeated starts never stack up parallel loops. The HandlerThread and its
 * Handler are static, so the loop keeps going after the IntentService finishes its intent and
 * stops itself.
 */
package com.garderio.voiceping.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.LogUtils;

public class GridConnectService extends IntentService {

    public static final String TAG = GridConnectService.class.getSimpleName();
    /**
     * The delay is in milliseconds and comes from the same_ptt_expiration_time integer resource.
     */
    private static final long RUN_INTERVAL = VoiceOverApplication.getIntegerResource(R.integer.same_ptt_expiration_time);
    private static HandlerThread handlerThread;
    private static Handler handler;

    public GridConnectService() {
        super(TAG);
        // Started once, here, so the handler exists before any intent arrives and later
        // instances of the service reuse its thread.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG, 1);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtils.LOGV(TAG, "onHandleIntent");
        // Clearing every pending callback here means only the cycle started by the latest intent
        // survives.
        handler.removeCallbacksAndMessages(null);
        final Runnable digRunner = new Runnable() {
            @Override
            public void run() {
                GridUtils.runGridConnectService(VoiceOverApplication.getContext());

                // The runnable posts itself again after each run, so the loop has no end of its
                // own; it stops only when the callbacks are removed.
                handler.postDelayed(this, RUN_INTERVAL);
            }
        };
        handler.postDelayed(digRunner, RUN_INTERVAL);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LogUtils.LOGV(TAG, "started");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }
}
