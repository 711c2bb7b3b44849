/*
 * Runs one health check of the messaging connection when the job service fires. The check is
 * skipped while a previous checking process still appears to be running, judged from start and
 * stop times stored by UserDataHelper. It also does nothing when the user is not using the app.
 * Otherwise it refreshes the sticky notification if needed, and posts connection-check or
 * reconnect events depending on the connection state and the stored router tag. Last, it posts a
 * polled debug-state event; EventBus subscribers do the actual work.
 */
package com.garderio.voiceping.helper;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.CheckConnectionEvent;
import com.garderio.voiceping.event.ProcessorDebugStateEvent;
import com.garderio.voiceping.event.ReconnectEvent;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

public class JobServiceHelper {

    private static final String TAG = "JobServiceHelper";
    /**
     * Maximum gap, in milliseconds, between the stored checking stop and start times for the
     * previous check to count as finished.
     */
    private static final long MAX_CHECKING_DISTANCE_INTERVAL = 1000;

    /**
     * Called when job service is started. Posts a @CheckConnectionEvent signal
     * through EventBus, or a reconnect request when the app is disconnected.
     */
    public static void onStartJobHandling() {

        if (!isCheckingProcessFinished()) {
            VPLog.getInstance().logDefault(TAG,"Checking task still in process...");
            return;
        }

        // The stored router tag defaults to 1 when it was never saved; the code below treats 2 as
        // the secondary route.
        int routerTag = Remember.getInt("ROUTER", 1);
        if (Utils.isUserUsingApp()) {

            // keep notification stick
            if (UserDataHelper.needToStickNotification()) {
                NotificationHelper.getInstance().refreshNotification();
            }

            if (VoiceOverApplication.isConnected()) {
                VPLog.getInstance().logDefault(TAG, "PING SERVICE CHECK");
                EventBus.getDefault().post(new CheckConnectionEvent());

                // While connected with router tag 2, a reconnect is requested to move back to the
                // primary; otherwise a still-open secondary connection is closed with code -99.
                if ( routerTag == 2) {
                    EventBus.getDefault().post( new ReconnectEvent(1, "Reconnect from secondary. Now move to primary") );
                } else {
                    VPLog.getInstance().logDefault(TAG,"Router is primary? " + routerTag);
                    if (WSConnectionFactory.getSecondaryConnection().isConnected()) {
                        WSConnectionFactory.getSecondaryConnection().disconnect(-99, "Anomaly. Disconnect secondary to stabilize.");
                    }
                }

            } else {
                EventBus.getDefault().post( new ReconnectEvent(1, "App is disconnected, now trying to reconnect." ));
            }

            // Posted on every pass in which the user is using the app, connected or not, marked as
            // coming from the poll with the current time.
            ProcessorDebugStateEvent event = new ProcessorDebugStateEvent("");
            event.setFromPoll(true);
            event.setPollTimeStamp(System.currentTimeMillis());
            EventBus.getDefault().post(event);

        }
    }

    private static boolean isCheckingProcessFinished() {
        long stopTime = UserDataHelper.getCheckingStopTime();
        long startTime = UserDataHelper.getCheckingStartTime();

        // Example: start 5000 and stop 5400 differ by 400, under 1000, so the check counts as
        // finished. Start 5000 and stop 7000 differ by 2000, which blocks the new check. A stop
        // earlier than the start gives a negative difference and also counts as finished.
        if (stopTime - startTime < MAX_CHECKING_DISTANCE_INTERVAL) {
            return true;
        }

        return false;
    }

}
