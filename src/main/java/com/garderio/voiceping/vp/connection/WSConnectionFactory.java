/*
 * Holds two WebSocketConnection instances, built with the values 1 and 2 on first request by
 * synchronized getters. destroyWSAdaptersAndReconnect handles both of them together: it either
 * closes and drops them, or disconnects them normally and asks the application's processor to
 * connect again when a login token is stored.
 */
package com.garderio.voiceping.vp.connection;

import android.text.TextUtils;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;

public class WSConnectionFactory {

    private static final String TAG = WSConnectionFactory.class.getSimpleName();

    //WS
    private static WebSocketConnection sPrimaryConnection;
    private static WebSocketConnection sSecondaryConnection;

    public synchronized static WebSocketConnection getPrimaryConnection() {
        if (sPrimaryConnection == null) {
            sPrimaryConnection = new WebSocketConnection(1);
        }
        return sPrimaryConnection;
    }

    public synchronized static WebSocketConnection getSecondaryConnection() {
        if (sSecondaryConnection == null) {
            sSecondaryConnection = new WebSocketConnection(2);
        }
        return sSecondaryConnection;
    }

    /**
     * @param needToReconnect : when false the connections are closed and dropped, otherwise they are
     *                        disconnected and a new connection is started if a token is present
     */
    public synchronized static void destroyWSAdaptersAndReconnect(boolean needToReconnect, String message) {
        VPLog.getInstance().logDefault(TAG, "Destroying WS: " + message);

        // The getter builds a connection when none exists, so this branch runs even after
        // resetPrimary.
        if (WSConnectionFactory.getPrimaryConnection() != null) {
            VPLog.getInstance().logDefault(TAG, "Reset primary websocket");

            if (!needToReconnect){
                WSConnectionFactory.getPrimaryConnection().close();
                // Clearing the field makes the next getPrimaryConnection call build a new
                // instance.
                WSConnectionFactory.resetPrimary();
            } else {
                // 1000 is the WebSocket normal closure code, and the instance is kept for reuse.
                WSConnectionFactory.getPrimaryConnection().disconnect(1000, message);
            }
        }
        if (WSConnectionFactory.getSecondaryConnection() != null) {
            VPLog.getInstance().logDefault(TAG, "Reset secondary websocket");

            if (!needToReconnect){
                WSConnectionFactory.getSecondaryConnection().close();
                WSConnectionFactory.resetSecondary();
            } else {
                WSConnectionFactory.getSecondaryConnection().disconnect(1000, message);
            }
        }

        if (needToReconnect) {
            // Without a stored token nothing reconnects, and both connections stay disconnected.
            if (!TextUtils.isEmpty(UserDataHelper.getToken())) {
                VPLog.getInstance().logDefault(TAG, "connecting from destroyWS");
                VoiceOverApplication.getVoicePingProcessor().connect();
            }
        }
    }

    public static void resetPrimary() {
        sPrimaryConnection = null;
    }

    public static void resetSecondary() {
        sSecondaryConnection = null;
    }

}
