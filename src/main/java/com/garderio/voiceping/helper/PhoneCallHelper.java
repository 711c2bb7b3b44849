/*
 * Keeps the device call state as TelephonyManager EXTRA_STATE strings in a lazily created
 * singleton, along with the state before the last change. setPhoneState records a change and
 * notifies EventBus subscribers and the voice player; the query methods read the two stored
 * states.
 */
package com.garderio.voiceping.helper;

import android.telephony.TelephonyManager;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.PhoneCallEvent;

import de.greenrobot.event.EventBus;

/**
 * Keeps track of the current and previous phone call state.
 */
public class PhoneCallHelper {

    private static final String TAG = PhoneCallHelper.class.getSimpleName();

    private static PhoneCallHelper mInstance;


    /**
     * Both states start idle, so isPhoneCallJustEnded stays false until a real transition.
     */
    private String mPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
    private String mPrevPhoneState = TelephonyManager.EXTRA_STATE_IDLE;

    private PhoneCallHelper() {
    }

    public static PhoneCallHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneCallHelper();
        }
        return mInstance;
    }

    public String getPhoneState() {
        return mPhoneState;
    }


    public void setPhoneState(String phoneState) {
        // Repeated reports are dropped so that the previous state always holds the last different
        // state and no duplicate event is posted.
        if (mPhoneState.equals(phoneState)) {
            LogUtils.LOGI("PhoneCall", "PhoneCallHelper setPhoneState the same phone state - return");
            return;
        }
        mPrevPhoneState = mPhoneState;
        mPhoneState = phoneState;
        
        VPLog.getInstance().logDefault(TAG, "State:" + mPhoneState);
        LogUtils.LOGI("PhoneCall", "PhoneCallHelper setPhoneState post PhoneCallEvent " + phoneState);
        EventBus.getDefault().post(new PhoneCallEvent(mPhoneState));

        VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().onSpeakerModeChanged();
    }

    public boolean havingPhoneCall() {
        // Both ringing and off-hook count as a call.
        return !TelephonyManager.EXTRA_STATE_IDLE.equals(mPhoneState);
    }


    /**
     * True only after off-hook changes to idle; a missed call, which goes from ringing to idle,
     * gives false.
     */
    public boolean isPhoneCallJustEnded() {
        return (TelephonyManager.EXTRA_STATE_IDLE.equals(mPhoneState)
                && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(mPrevPhoneState));
    }
}
