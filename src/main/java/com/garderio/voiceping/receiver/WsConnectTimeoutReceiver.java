/*
 * Forwards a connect-timeout broadcast to the Callback passed in at construction, handing over the
 * received intent; with a null callback the broadcast is only logged.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.VPLog;

public class WsConnectTimeoutReceiver extends BroadcastReceiver {

    private static final String TAG = "WsConnectTimeoutReceiver";

    /**
     * Set once in the constructor and may be null.
     */
    private Callback mCallback;

    public WsConnectTimeoutReceiver(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VPLog.getInstance().logDefault(TAG, "onReceive");

        if (mCallback != null) {
            mCallback.onReceive(intent);
        }
    }

    public interface Callback {
        void onReceive(Intent intent);
    }
}
