/*
 * Forwards each phone call state broadcast to the PhoneCallHelper singleton as the EXTRA_STATE
 * string, and supplies the filter used to register for those broadcasts.
 */
package com.garderio.voiceping.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import com.garderio.voiceping.helper.PhoneCallHelper;

/**
 * Passes phone call state changes on to {@link PhoneCallHelper}.
 */
public class PhoneCallReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "PhoneCallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored; with extras but no state key, null is passed on.
        if (intent != null && intent.getExtras() != null) {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            PhoneCallHelper.getInstance().setPhoneState(state);
        }
    }

    /**
     * Used for registration in code. Priority 999 asks for delivery ahead of lower-priority
     * receivers of the same action.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(999);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        return intentFilter;
    }
}
