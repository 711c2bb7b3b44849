/*
 * Queries the system ConnectivityManager for the active network and reduces it to simple app codes
 * or readable strings. Two different code spaces are used. getConnectivityStatus and its debug
 * string work with this class's TYPE_ constants, while getNetworkTypeString takes
 * ConnectivityManager's own type values, so the two must not be mixed.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garderio.voiceping.VoiceOverApplication;

public class NetworkUtils {

    /**
     * App-level codes, not ConnectivityManager values; 0 also covers networks that are active but
     * neither Wi-Fi nor mobile.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the type is checked, not isConnected, so an active network that is still connecting
        // is reported by its type; Ethernet, Bluetooth and other types fall through to
        // TYPE_NOT_CONNECTED.
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * Any code outside the three constants is reported as UNKNOWN.
     */
    public static String getConnectivityStatusStringForDebugging(int status) {
        String statusString = "UNKNOWN";
        switch (status){
            case TYPE_MOBILE:
                statusString = "TYPE_MOBILE";
                break;
            case TYPE_WIFI:
                statusString = "TYPE_WIFI";
                break;
            case TYPE_NOT_CONNECTED:
                statusString = "TYPE_NOT_CONNECTED";
                break;
        }
        return statusString;
    }

    public static boolean isInternetConnected () {
        NetworkInfo networkInfo = getActiveNetworkInfo(VoiceOverApplication.getContext());
        // Unlike getConnectivityStatus, this also requires the network to be connected, and it
        // uses the application context rather than a caller's.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getNetworkTypeString (int type) {
        String stringType = "";
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                stringType = "TYPE_WIFI";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                stringType = "TYPE_MOBILE";
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                stringType = "TYPE_BLUETOOTH";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                stringType = "TYPE_ETHERNET";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                stringType = "TYPE_WIMAX";
                break;
            // Dial-up and high-priority mobile types fall through to the default, reported as
            // UNKNOWN followed by the raw type number.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            default:
                stringType = "UNKNOWN " + type;
                break;
        }

        return stringType;
    }
}
