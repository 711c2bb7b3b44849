/*
 * Holds one lazily created, process-wide CountDownTimer; the class cannot be instantiated, and
 * getInstance is its only entry point.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.os.CountDownTimer;

public class DisconnectionAlertTimer {
    private static CountDownTimer sInstance;

    private static final int THRESHHOLD = 1000;
    private static final int THRESHHOLD_DEBUG = THRESHHOLD * 5;

    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = ONE_SECOND * 60;
    private static final int PLAY_SOUND_INTERVAL = ONE_MINUTE;


    private DisconnectionAlertTimer() { }

    /**
     * The first call builds the timer and every later call returns that same object, so all
     * callers share its start and cancel state; building it does not start it.
     */
    public static CountDownTimer getInstance(Context context) {
        if (sInstance == null) {
            int TIMER_THRESHHOLD = THRESHHOLD;

            // Total duration is 1000 ms with a 1000 ms tick interval, so a run lasts one second;
            // onTick logs the remaining whole seconds, truncated by integer division (999 ms logs
            // 0).
            sInstance = new CountDownTimer(TIMER_THRESHHOLD, ONE_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtils.LOGI("DisconnectionAlertTimer", "will start in " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {

                }
            };
        }

        return sInstance;
    }

}
