/*
 * Reacts to connectivity changes by deciding whether to announce a connection state and reconnect
 * the primary WebSocket. It keeps two preferences through Remember. "is_first_connect" is re-armed
 * by losing the network or moving from mobile to wifi, and cleared after each broadcast that has a
 * network. "last_network_mode" holds the previous network type so each broadcast can compare old
 * and new. Only an armed broadcast posts a ConnectionStateEvent and then either a ReconnectEvent
 * or a connection test. UserDataHelper's post-connection-event flag records which path was taken.
 */
package com.garderio.voiceping.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.ReconnectEvent;
import com.garderio.voiceping.helper.NetworkUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

public class NetworkChangedReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "NetworkChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every step sits in this try, so a failure in any system call, preference or event post
        // is only logged and the broadcast ends quietly.
        try {
            VPLog.getInstance().logDefault(TAG, "OnReceive =============");
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means the device is offline, which takes the final else
            // branch.
            android.net.NetworkInfo aInfo = connMgr.getActiveNetworkInfo();

            if (aInfo != null) {
                int networkType = aInfo.getType();
                NetworkInfo.State state = aInfo.getState();
                NetworkInfo.DetailedState detailState = aInfo.getDetailedState();
                String info = "Type: " + NetworkUtils.getNetworkTypeString(networkType) +
                        " State: " + state + " Detailed State: " + detailState;
                VPLog.getInstance().logDefault("NetworkChanged", "NetworkInfo: " + info);

                // The default true means the first broadcast after install, with nothing stored
                // yet, is treated as a first connect.
                boolean firstConnect = Remember.getBoolean("is_first_connect", true);
                // Both transition checks compare against "last_network_mode" from the previous
                // broadcast, because that key is only overwritten near the end of this branch. A
                // switch to wifi after mobile re-arms the flag if it was cleared.
                if (isFromMobileToWifi(NetworkUtils.getNetworkTypeString(networkType)) && firstConnect == false) {
                    Remember.putBoolean("is_first_connect", true);
                }

                // Two mobile broadcasts in a row clear the flag, so the second one does not
                // announce state or reconnect.
                if (isFromMobileToMobile(NetworkUtils.getNetworkTypeString(networkType))) {
                    Remember.putBoolean("is_first_connect", false);
                }
                VPLog.getInstance().logDefault(TAG, "firstConnect is: " + Remember.getBoolean("is_first_connect", true));
                if (Remember.getBoolean("is_first_connect", true)) {
                    if (aInfo.isConnected()) {
                        // A connected network resets the reconnection try counter to 4 before
                        // standby is announced.
                        Remember.putInt("RECONNECTION TRY COUNTER", 4);
                        VPLog.getInstance().logDefault(TAG, "connection state standby");
                        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_STANDBY));
                    } else {
                        VPLog.getInstance().logDefault(TAG, "connection state connecting");
                        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_CONNECTING));
                    }
                    // Moving from mobile to wifi asks for a reconnect; any other armed change only
                    // tests the existing primary connection.
                    if (isFromMobileToWifi(NetworkUtils.getNetworkTypeString(networkType))) {
                        EventBus.getDefault().post(new ReconnectEvent(1, "Reconnect since moving from mobile network to wifi"));
                    } else {
                        VPLog.getInstance().logDefault(TAG, "adjust connection after test");
                        adjustConnectionAfterTest();
                    }
                    UserDataHelper.setShouldPostConnectionEvent(true);
                } else {
                    VPLog.getInstance().logDefault(TAG, "WS is connecting. Shouldn't post ConnectionState event.");
                    UserDataHelper.setShouldPostConnectionEvent(false);
                }

                // The flag is cleared whether or not the branch above ran, so a later broadcast
                // re-enters it only after a mobile-to-wifi switch or a network loss.
                Remember.putBoolean("is_first_connect", false);
                VPLog.getInstance().logDefault(TAG, "setting firstConnect to false.");
                // Saved last so the two transition checks of the next broadcast compare against
                // this type.
                Remember.putString("last_network_mode", NetworkUtils.getNetworkTypeString(networkType));
            } else {
                // Going offline posts a reconnect and arms the flag, so the first broadcast with a
                // network again takes the announce path.
                EventBus.getDefault().post(new ReconnectEvent(1, "reconnect since now the app got a valid network."));
                Remember.putBoolean("is_first_connect", true);
                VPLog.getInstance().logDefault(TAG, "setting firstConnect to true.");
            }
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "Exception: " + e.toString() + " - " + e.getMessage());
        }

    }

    /**
     * Passes true to testConnectionRequireNetworkAdjustment on the primary connection from
     * WSConnectionFactory.
     */
    private void adjustConnectionAfterTest() {
        WSConnectionFactory.getPrimaryConnection().testConnectionRequireNetworkAdjustment(true);
    }

    private boolean isFromMobileToWifi(String currentNetwork) {
        // The empty default never equals "TYPE_MOBILE", so with no saved type this returns false.
        String lastNetwork = Remember.getString("last_network_mode", "");

        if (lastNetwork.equalsIgnoreCase("TYPE_MOBILE") &&
                currentNetwork.equalsIgnoreCase("TYPE_WIFI")) {
            VPLog.getInstance().logDefault(TAG, "last network: " + lastNetwork);
            VPLog.getInstance().logDefault(TAG, "current network: " + currentNetwork);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the saved type and currentNetwork both equal "TYPE_MOBILE", ignoring
     * case.
     */
    private boolean isFromMobileToMobile(String currentNetwork) {
        String lastNetwork = Remember.getString("last_network_mode", "");

        if (lastNetwork.equalsIgnoreCase("TYPE_MOBILE") &&
                currentNetwork.equalsIgnoreCase("TYPE_MOBILE")) {
            VPLog.getInstance().logDefault(TAG, "last network: " + lastNetwork);
            VPLog.getInstance().logDefault(TAG, "current network: " + currentNetwork);
            return true;
        } else {
            return false;
        }
    }
}
