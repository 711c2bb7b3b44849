/*
 * Turns a JSON-encoded MediaButtonEvent from the intent extra into a typed object and posts the
 * matching nested event on the default EventBus. WakefulIntentService runs doWakefulWork on a
 * worker thread while it holds a wake lock.
 */
package com.garderio.voiceping.services;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.gson.Gson;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.MediaButtonEvent;

import de.greenrobot.event.EventBus;

public class MediaButtonService extends WakefulIntentService{

    private static final String TAG = MediaButtonService.class.getSimpleName();

    public MediaButtonService() {
        super("MediaButtonService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        final String mediaButtonEventString = intent.getStringExtra("MediaButtonEvent");

        Gson gson = new Gson();
        // Gson returns null for a null string, and a null result falls through to the log branch
        // below.
        MediaButtonEvent mediaButtonEvent = gson.fromJson(mediaButtonEventString, MediaButtonEvent.class);

        if (mediaButtonEvent!=null && mediaButtonEvent.getEvent()!=null) {
            // The event field picks which nested event is posted. Unknown names are ignored
            // silently.
            switch (mediaButtonEvent.getEvent()) {
                case "EarphoneEvent":
                    EventBus.getDefault().post(mediaButtonEvent.getEarphoneEvent());
                    break;
                case "ChangePTTTargetEvent":
                    EventBus.getDefault().post(mediaButtonEvent.getChangePTTTargetEvent());
                    break;
                case "ReplayEvent":
                    EventBus.getDefault().post(mediaButtonEvent.getReplayEvent());
                    break;
                default:
                    break;
            }
        }else{
            VPLog.getInstance().logDefault(TAG, "MediaButtonEvent is null. Do nothing.");
        }
    }
}
