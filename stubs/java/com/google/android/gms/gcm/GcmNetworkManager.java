// Stand-in for Google Play services' GcmNetworkManager: the task result codes.
package com.google.android.gms.gcm;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
}
