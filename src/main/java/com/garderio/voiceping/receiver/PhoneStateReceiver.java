/*
 * Listens for signal strength changes and writes a log line only when the signal looks weak. From
 * Android M, any overall level above 0 ends the check early. The rest adds an LTE value read by
 * reflection, when available, and logs if the GSM strength is 8 or less.
 */
package com.garderio.voiceping.receiver;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.garderio.voiceping.VPLog;

import java.lang.reflect.Method;

public class PhoneStateReceiver extends PhoneStateListener {

    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        String logText = "";

        // On M and later only level 0 gets past here. Older versions skip straight to the LTE and
        // GSM checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logText = " Level:" + signalStrength.getLevel();
            if (signalStrength.getLevel() > 0) {
                return;
            }
        }

        // -1 means the LTE value could not be read and is left out of the log text.
        int lte = getLTEsignalStrength(signalStrength);
        if (lte != -1) {
            logText += " LTE signal:" + lte;
        }

        // GSM strength 8 or below logs a line; above 8 nothing is written even when level is 0.
        if (signalStrength.getGsmSignalStrength() <= 8) {
            VPLog.getInstance().logDefault(TAG, "Signal Low." + logText + " GSM:" + signalStrength.getGsmSignalStrength());
        }
    }

    private static final String LTE_SIGNAL_STRENGTH = "getLteSignalStrength";

    /**
     * Scans SignalStrength's public methods by name and invokes the first match on this instance,
     * unboxing the result to int. No match, or any exception from lookup, invocation or cast,
     * returns -1.
     */
    private int getLTEsignalStrength(SignalStrength signalStrength) {
        try {
            Method[] methods = android.telephony.SignalStrength.class.getMethods();
            for (Method mthd : methods) {
                if (mthd.getName().equals(LTE_SIGNAL_STRENGTH)) {
                    return (int) mthd.invoke(signalStrength);
                }
            }
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "Exception: " + e.toString());
        }

        return -1;
    }
}
