/*
 * Keeps the primary connection from WSConnectionFactory alive through greenrobot EventBus. The
 * singleton registers itself on construction, and EventBus matches its onEvent methods by name:
 * CheckConnectionEvent goes to checkConnection and ReconnectEvent to tryReconnect. checkConnection
 * forces a disconnect when the server's last ping is too old, and when a connection event is due
 * it posts a connecting state and a ReconnectEvent for router type 1. tryReconnect asks the
 * primary connection to reconnect and counts attempts in persistent storage, waking the screen
 * once enough attempts have built up while it is off.
 */
package com.garderio.voiceping.vp;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.CheckConnectionEvent;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.ReconnectEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.RetryServiceHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Reconnect helper
 */
public class ReconnectClient {

    private static final String TAG = "ReconnectClient";

    public static final String EXTRA_ROUTER_TYPE = "com.garderio.voiceping.vp.reconnect.ReconnectClient.EXTRA_ROUTER_TYPE";

    private static ReconnectClient sInstance;

    public static final int CHECK_CONNECTION_INTERVAL = 30 * 1000;

    private static final int PONG_INTERVAL_LIMIT = 600;


    /**
     * Synchronized, so concurrent first calls build, and register on EventBus, only one instance.
     */
    public synchronized static ReconnectClient getInstance() {
        if (sInstance == null) {
            sInstance = new ReconnectClient();
        }
        return sInstance;
    }

    private ReconnectClient() {
        EventBus.getDefault().register(this);
    }

    /**
     * Stops event delivery to this instance; the cached singleton stays in place.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }


    void tryReconnect() throws IOException {
        // When the user is logged out or has exited manually, no reconnect happens; only a log
        // line is written.
        if (!UserDataHelper.isLoggedIn() || Remember.getBoolean("is_exit_manually", false)) {
            VPLog.getInstance().logDefault(TAG, "Should reconnect and turn on screen but not. EXIT_MANUALLY: "
            + Remember.getBoolean("is_exit_manually", false));
        }
        else if (WSConnectionFactory.getPrimaryConnection() != null) {
            LogUtils.LOGI(TAG, "ReconnectClient tryReconnect routerType: " + getRouterType() + " connectionAdapter NOT connected, call connectionAdapter.reconnect()");

            // Persisted attempt counter; shouldTurnOn reads it and checkConnection resets it.
            int tryCounter = Remember.getInt("RECONNECTION TRY COUNTER", 0);

            VPLog.getInstance().logDefault(TAG, "Reconnect try # " + tryCounter);
            VPLog.getInstance().logDefault(TAG, "should turn on: " + shouldTurnOn());
            // Example: at counters 0 through 3 the counter is just incremented and the screen is
            // left alone. At 4, with the screen off and the setting allowing it, the screen is
            // woken, from_reconnection is set and the counter goes back to 0.
            if(shouldTurnOn()) {
                Remember.putBoolean("from_reconnection", true);
                Utils.turnOnScreenAndBringToForeground();
                Remember.putInt("RECONNECTION TRY COUNTER", 0);
            } else {
                Remember.putInt("RECONNECTION TRY COUNTER", tryCounter + 1);
            }
            // Reconnect is requested whether or not the screen was woken, with -1 as the code.
            WSConnectionFactory.getPrimaryConnection().reconnect(-1, "From connecting state. Trying to reconnect");
        }
        else {
            LogUtils.LOGI("Failover", "ReconnectClient tryReconnect routerType: " + getRouterType() + " connectionAdapter null, do nothing");
        }
    }

    /**
     * Runs the normal retry service when a repeat is scheduled. Then, for a logged-in user who has
     * not exited manually, it checks how long ago the server last pinged.
     */
    void checkConnection() {
        if (VoiceProcessorState.getInstance().isScheduleRepeat()) {
            RetryServiceHelper.executeNormalService();
        }

        if (UserDataHelper.isLoggedIn() && !Remember.getBoolean("is_exit_manually", false)) {
            long lastPingDistance;
            // A timestamp of -1 means no ping has arrived yet and counts as 0 seconds, so this
            // check cannot drop a connection that has never been pinged.
            if (WSConnectionFactory.getPrimaryConnection().getPingReceivedTimestamp() == -1) {
                lastPingDistance = 0;
            }
            else {
                // Elapsed milliseconds become whole seconds for the comparison with the tolerance;
                // for example a ping 95,500 ms ago gives 95.
                lastPingDistance = (System.currentTimeMillis() - WSConnectionFactory.getPrimaryConnection().getPingReceivedTimestamp()) / 1000;
            }

            VPLog.getInstance().logDefault(TAG, "Last ping received from server: " + lastPingDistance + "s ago.");

            if (lastPingDistance > UserDataHelper.getPingLimitTolerance()) {

                VPLog.getInstance().logDefault(TAG, "Reconnect to recover connection.");
                // Overdue pings only close the connection with code 1000; this branch posts no
                // reconnect event.
                WSConnectionFactory.getPrimaryConnection().disconnect(1000, "Reconnect to recover connection");
            }
            else {
                boolean firstConnect = Remember.getBoolean("is_first_connect", true);
                // Runs only after is_first_connect has been cleared and while a connection event
                // is due. It resets the counter, posts CONNECTING and a router-type-1
                // ReconnectEvent, then sets the flag back to true so this fires once until it is
                // cleared again.
                if(!firstConnect){
                    if (UserDataHelper.shouldPostConnectionEvent()) {

                        Remember.putInt("RECONNECTION TRY COUNTER", 0);

                        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_CONNECTING));
                        EventBus.getDefault().post(new ReconnectEvent(1, "Reconnect due to first connect try"));
                        Remember.putBoolean("is_first_connect", true);
                    }
                }
            }

            // Every check also calls increasePing while a test has been started.
            if (UserDataHelper.isStartedTest()) {
                UserDataHelper.increasePing();
            }

        }
    }

    /**
     * Returns 0 when no primary connection exists.
     */
    public int getRouterType() {
        return WSConnectionFactory.getPrimaryConnection() != null
                ? WSConnectionFactory.getPrimaryConnection().getRouterType()
                : 0;
    }

    /**
     * True only when the screen is off, Utils allows waking it on reconnection, and more than 3
     * attempts are counted, that is from the fifth attempt on.
     */
    private boolean shouldTurnOn() throws IOException {

        int tryCounter = Remember.getInt("RECONNECTION TRY COUNTER", 0);

        VPLog.getInstance().logDefault(TAG, "screen on: " + VoiceOverApplication.getInstance().isScreenOn());
        VPLog.getInstance().logDefault(TAG, "try counter: " + tryCounter);

        return (!VoiceOverApplication.getInstance().isScreenOn()
                && Utils.shouldTurnOnScreenReconnection()
                && tryCounter > 3);
    }

    /**
     * Ignores reconnect requests while the service isn't running; otherwise
     * reconnects when the event targets the current router type.
     *
     * @param event
     */
    public void onEvent(ReconnectEvent event) throws IOException {
        if(!VoiceOverApplication.isMyServiceRunning(VoicePingServices.class, VoiceOverApplication.getContext())) {
            VPLog.getInstance().logDefault(TAG, "service is not running. Usually after application exit. Nothing should be done.");
        }
        else {
            VPLog.getInstance().logDefault(TAG, event.getReconnectReason());
            // An event for another router type is dropped after its reason is logged.
            if (event.getRouterType() == getRouterType()) {
                VPLog.getInstance().logDefault(TAG, "onEvent ReconnectEvent routerType: " + WSConnectionFactory.getPrimaryConnection().getRouterType()
                        + " eventRouterType: " + event.getRouterType()
                        + " ReconnectEvent the same routerType -> tryReconnect");
                tryReconnect();
            }
        }
    }

    /**
     * Runs the connection check on the thread that posted the event.
     */
    public void onEvent(CheckConnectionEvent checkConnectionEvent) {
        checkConnection();
    }


}
