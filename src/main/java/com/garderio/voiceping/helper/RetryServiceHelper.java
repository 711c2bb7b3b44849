/*
 * Starts and stops NormalRetryService and keeps the schedule-repeat flag in VoiceProcessorState in
 * step with it. Cancelling stops the service and clears the flag. Scheduling sets the flag and
 * posts a ReconnectEvent instead of starting the service itself, while executeNormalService starts
 * the service without touching the flag.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.ReconnectEvent;
import com.garderio.voiceping.services.NormalRetryService;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

public class RetryServiceHelper {

    private static final String TAG = RetryServiceHelper.class.getSimpleName();

    /**
     * Method used to cancel auto retry service
     */
    public static void cancelRetryService() {
        VPLog.getInstance().logDefault(TAG, "RetryServiceHelper cancelRetryService");
        Context context = VoiceOverApplication.getInstance();
        Intent intent = new Intent(context, NormalRetryService.class);
        // Stopping a service that is not running has no effect, so this can be called at any time.
        context.stopService(intent);
        VoiceProcessorState.getInstance().setIsScheduleRepeat(false);
    }

    /**
     * Schedule repeat retry service
     */
    public static void scheduleRetryServiceOnRepeat() {
        VPLog.getInstance().logDefault(TAG, "RetryServiceHelper scheduleRetryServiceOnRepeat");
        VoiceProcessorState.getInstance().setIsScheduleRepeat(true);
        EventBus.getDefault().post(new ReconnectEvent(1, "Refresh connection to retry sending"));

    }


    public static void executeNormalService() {
        Context context = VoiceOverApplication.getInstance();
        Intent intent = new Intent(context, NormalRetryService.class);
        // If the service is already running, Android delivers this intent to the existing instance
        // rather than creating another.
        context.startService(intent);
    }



}
