/*
 * Plays fixed vibrations for app events through the system Vibrator, which a lazily created single
 * instance fetches once from the application context. Each method starts one vibration and returns
 * at once, and durations are in milliseconds.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.os.Vibrator;

import com.garderio.voiceping.VoiceOverApplication;

public class VibrationHelper {
    private static final long START_RECORDING_VIBRATION_DURATION_IN_MILLIS = 200l;
    private static final long ERROR_SENDING_VIBRATION_DURATION_IN_MILLIS = 500l;
    private static final long ALERT_VIBRATION_DURATION_IN_MILLIS = 1000l;
    private static final long PING_TT_FUNCTION_KEY_LONG_CLICK_TRIGGERED_VIBRATION_DURATION_IN_MILLIS = 100l;
    private Context mContext;
    private Vibrator mVibrator;
    private static VibrationHelper mInstance;

    /**
     * Played once by vibrateForNewMessageComing; with index 0 as the initial delay, the whole
     * pattern lasts 400 ms.
     */
    private static final long[] mPattern = {0, // Start immediately
            100, 100,   //  Vibrate for 100, pause for 100
            200};   //  Vibrate for 200

    private VibrationHelper() {
        mContext = VoiceOverApplication.getInstance();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibrationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new VibrationHelper();
        }
        return mInstance;
    }

    public void vibrateForNewMessageComing() {
        // Repeat index -1 plays the pattern once instead of looping.
        mVibrator.vibrate(mPattern, -1);
    }

    public void vibrateForAlertMessage() {
        mVibrator.vibrate(ALERT_VIBRATION_DURATION_IN_MILLIS);
    }

    /**
     * Uses the caller's duration in milliseconds instead of the 1000 ms default.
     */
    public void vibrateForAlertMessage(long timeToVibrate) {
        mVibrator.vibrate(timeToVibrate);
    }

    public void vibrateForFuncKeyOnPingttTriggered() {
        mVibrator.vibrate(PING_TT_FUNCTION_KEY_LONG_CLICK_TRIGGERED_VIBRATION_DURATION_IN_MILLIS);
    }

    public void vibrateWhenStartRecording() {
        mVibrator.vibrate(START_RECORDING_VIBRATION_DURATION_IN_MILLIS);
    }

    public void vibrateForErrorSending() {
        mVibrator.vibrate(ERROR_SENDING_VIBRATION_DURATION_IN_MILLIS);
    }
}
