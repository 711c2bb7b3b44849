/*
 * Measures the offset between the server clock and the device clock and stores it through
 * UserDataHelper. updateLocalTimeDiffWithServer turns the router's websocket address into an HTTP
 * address, makes one timed request, and keeps the server's Date header only when the response is
 * HTTP 200 and arrived within 1 second. getServerTimeDiff and isTooFar read the stored offset
 * back.
 */
package com.garderio.voiceping.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.DeviceTimeSyncEvent;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.UserDataHelper;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;

public class ServerTimeSynchronizer extends IntentService {
    public static final String SERVER_LOCAL_TIME_DIFF = "SERVER_LOCAL_TIME_DIFF";
    private static final String TAG = ServerTimeSynchronizer.class.getSimpleName();

    // 2 minutes max diff
    private static final long MAX_DIFF = 1000 * 60 * 2;

    public ServerTimeSynchronizer() {
        super(TAG);
    }

    /**
     * It is static and synchronized, so concurrent callers, including onHandleIntent, run one
     * measurement at a time. Every failure is caught and only logged.
     */
    public synchronized static void updateLocalTimeDiffWithServer() {
        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_server_time_check)) {
            // the time check is disabled for this build variant
            VPLog.getInstance().logDefault(TAG, "This variant disables server time check");
        } else {
            try {
                String router = getRouterAddress();
                // router will have wss:// now and http request will not work.

                router = router.replace("wss://", "https://");
                router = router.replace("ws://", "http://");

                URL obj = new URL(router);

                HttpURLConnection connection;
                long pingStartTime = System.currentTimeMillis();
                // From here on, router holds only the host name and is used only for logging.
                router = obj.getHost();

                VPLog.getInstance().logDefault(TAG, "DataUsage: Sync with server: " + router);

                connection = (HttpURLConnection) obj.openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.connect();
                int code = connection.getResponseCode();
                // do time adjustment only when the process take less than 1 second
                if (System.currentTimeMillis() - pingStartTime < 1000) {
                    //connection.getDate() is server time, System.currentTimeMillis is local time.
                    long diff = connection.getDate() - System.currentTimeMillis();
                    if (code == HttpURLConnection.HTTP_OK) {
                        UserDataHelper.setServerTimeSyncValue(diff);
                        EventBus.getDefault().post(new DeviceTimeSyncEvent(isTooFar()));
                        VPLog.getInstance().logDefault(TAG, "Adjusting time diff to: " + diff + " ms."
                                + " Router: " + router);
                    } else {
                        VPLog.getInstance().logDefault(TAG, "Adjusting time ignored. Code:" + code + " diff:" + diff + " ms");
                    }
                } else {
                    VPLog.getInstance().logDefault(TAG, "Requesting time from (" + router + ") takes more than 1 second. Will retry on next connect event");
                }
                connection.disconnect();
            } catch (Exception e) {
                VPLog.getInstance().logDefault(TAG, "Error retrieving date: " + e.getMessage());
            }
        }
    }

    @NonNull
    private static String getRouterAddress() {
        String router = VoiceOverApplication.getStringResource(R.string.main_router);
        if (LoginCredentialsHelper.Companion.getCustomRouter().equals("")) {
            //we need to get it from userdata
            if (UserDataHelper.getUser() != null) {
                router = UserDataHelper.getUser().getSocket_url();
            } else {
                // router is not initialised yet. Return main router for now.
            }
        } else {
            // Custom router is set
            router = LoginCredentialsHelper.Companion.getRouter();
        }
        return router;
    }

    public static long getServerTimeDiff() {
        return UserDataHelper.getServerTimeSyncValue();
    }

    public static boolean isTooFar() {
        // The offset is too far when its absolute value exceeds MAX_DIFF, 120000 ms. For example,
        // -150000 is too far and 90000 is not.
        return Math.abs(getServerTimeDiff()) > MAX_DIFF;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        updateLocalTimeDiffWithServer();
    }
}
