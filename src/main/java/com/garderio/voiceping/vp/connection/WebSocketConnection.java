/*
 * Keeps one WebSocket link to a router for the app, with integer type 1 reading its address from
 * the custom router setting and any other type using the failover router. connect and reconnect go
 * through a throttled setup that builds a client carrying the user's token and device id, installs
 * a plain or TLS socket, starts the library's connect and may arm a 30 second timeout alarm. The
 * library's callbacks feed private handlers that cancel that alarm, flip the connected flags, post
 * EventBus status events and forward to the ConnectionCallback. disconnect schedules a reconnect
 * alarm and drops the client, and a connection test sends a probe and disconnects if no
 * confirmation flag appears within 5 seconds. Ping and pong timestamps, the last ping time, the
 * throttle time and the test-in-progress flag are static, so every instance shares them.
 */
package com.garderio.voiceping.vp.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.SplashActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.MultiplePingEvent;
import com.garderio.voiceping.event.StatusChangeEvent;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.receiver.ConnectionCheckReceiver;
import com.garderio.voiceping.vp.ReconnectClient;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One instance serves one router type. The field mWebSocketClient is the only live client, and
 * callbacks from any other client are ignored or closed.
 */
public class WebSocketConnection implements ConnectionAdapter {

    public static final String TAG = WebSocketConnection.class.getSimpleName();

    // Number of consecutive pings within the tolerance interval that triggers a reconnect
    private static final int DOUBLE_PING_CONSECUTIVE_AMOUNT = 5;

    /**
     * Assigned only when the router type is 1 and not read in this class.
     */
    private ReconnectClient mReconnectClient;
    /**
     * The current client, or null when there is none. disconnect clears it before closing, and the
     * client callbacks compare against it to spot stale clients.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Set by connect, or fetched from the application's processor inside
     * establishWebSocketConnection when still null.
     */
    private ConnectionCallback connectionCallback;
    private AlarmManager mAlarmManager;
    /**
     * Built once in the constructor with request code 1007. scheduleConnectTimeout and
     * cancelConnectTimeout both use this same PendingIntent, so a cancel matches the alarm that
     * was set.
     */
    private PendingIntent mWsConnectTimeOutPendingIntent;

    private final int mRouterType;
    /**
     * Both flags only count while a client exists, because isConnected() and isConnecting() also
     * require mWebSocketClient to be non-null.
     */
    private boolean isConnected;
    private boolean isConnecting;
    private String mConnectionName;
    /**
     * Static, so pings seen by either router instance feed the same interval check in
     * onWebsocketPing. It starts at 0, so the first ping is always far outside the tolerance
     * window.
     */
    private static volatile long lastPingReceived;
    /**
     * Static, so the 5000 ms throttle in establishWebSocketConnection spans all instances. A
     * secondary attempt within 5 s of a primary one is skipped.
     */
    private static volatile long lastConnectionAttempt;
    /**
     * Counts pings that arrive within the tolerance window of the previous one. It resets to 0 on
     * a slower ping or after it triggers a reconnect.
     */
    private int consecutiveDoublePingCounter;
    /**
     * Static and reset to -1 by every constructor call. They are written only by the instance
     * whose type matches the stored "ROUTER" value.
     */
    private static long pingReceivedTimestamp;
    private static long pongReceivedTimestamp;
    /**
     * Static guard that allows only one connection test at a time across instances. The delayed
     * runnable clears it 5 s after it is set.
     */
    private static volatile boolean sIsConnectionTestInProcess;

    /**
     * Package-private. It resets the shared ping and pong timestamps, so building a second
     * instance also clears the values the first one recorded.
     */
    WebSocketConnection(int type) {
        mRouterType = type;
        mConnectionName = Constants.getRouterString(mRouterType);

        if (type == 1) {
            mReconnectClient = ReconnectClient.getInstance();
        }

        pingReceivedTimestamp = -1L;
        pongReceivedTimestamp = -1L;
        isConnected = false;
        isConnecting = false;
        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                "Websocket " + mConnectionName + ": Initiating a new connection. WebSocket is NOT connected YET");
        // Prepares the timeout PendingIntent here so the cancel calls in the open, error and close
        // handlers always have a non-null target.
        initTimeoutAlarmManager();
    }

    @Override
    public void connect(ConnectionCallback connectionCallback) {
        VPLog.getInstance().logDefault("trace_ws", mConnectionName + " connect");
        // Store callback for lifecycle
        this.connectionCallback = connectionCallback;

        establishWebSocketConnection();
        Remember.putInt("RECONNECTION TRY COUNTER", 0);
    }

    @Override
    public void reconnect(int code, String message) {
        VPLog.getInstance().logDefault("trace_ws", mConnectionName + " reconnect: " + message);
        disconnect(code, "Close and prepare for reconnection");
        establishWebSocketConnection();
    }

    @Override
    public void testConnectionRequireNetworkAdjustment(final boolean needToAdjustNetworkState) {
        // Check if currently connected.
        final boolean isConnectedLocal = isConnected();

        // Set connection timer for checking data.
        if (VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_connection_test) && Utils.isUserUsingApp()) {
            // When not connected the test only logs and does nothing else, which is the path a
            // connect timeout takes.
            if (!isConnectedLocal) {
                VPLog.getInstance().logDefault(TAG, "not connected. No need for connection test.");

            } else {
                // Works on a local copy so the sends and the host lookup use one client even if
                // disconnect clears the field meanwhile.
                final WebSocketClient wsc = mWebSocketClient;
                if (wsc != null) {
                    // A second call while a test is pending does nothing, which keeps the calls
                    // from onWebSocketOpen and onWebSocketClose from stacking probes.
                    if (!sIsConnectionTestInProcess) {
                        sIsConnectionTestInProcess = true;

                        final Handler workerHandler = new Handler(Looper.getMainLooper());
                        // The flag is cleared before sending so a true left by an earlier test
                        // cannot pass this one. Only a later write back to true before the 5 s
                        // check avoids the disconnect.
                        Remember.putBoolean("connection_clean_statusROUTER_PRIMARY", false);

                        // If the send throws WebsocketNotConnectedException, the flag stays false,
                        // so the delayed check below disconnects with code 1000 five seconds
                        // later. For example, after a remote close the socket is gone but the flag
                        // is still set, and the test ends in a reconnect alarm.
                        try {
                            wsc.send(MessageHelper.getInstance().createConnectionTestMessage());

                            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                    mConnectionName + " sending connection test ping to: " + wsc.getURI().getHost());
                            wsc.sendFrame(FramedataImpl1.get(Framedata.Opcode.PING));
                        } catch (WebsocketNotConnectedException ex) {
                            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                    mConnectionName + " websocket not connected yet. Cannot test connection");
                        }

                        // Posted to the main looper and run after 5000 ms. It clears the
                        // in-process guard on every path, so a new test can start afterwards.
                        workerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!Remember.getBoolean("connection_clean_statusROUTER_PRIMARY", false)) {
                                    // Code 1000 is not -99, so this disconnect also schedules the
                                    // reconnect alarm.
                                    disconnect(1000, "failed connection test");
                                }

                                sIsConnectionTestInProcess = false;
                            }
                        }, 5000);
                    }
                } else {
                    // Reached only if the field became null between the isConnected() check and
                    // the read above, since isConnected() already needs a non-null client.
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            mConnectionName + " Cannot send ping since client is null");
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            mConnectionName + " Reconnect to recover connection. Connecting from test connection");

                    // try to reconnect to get back connection
                    VoiceOverApplication.getVoicePingProcessor().connect();
                }
            }

        } else {
            VPLog.getInstance().logDefault(TAG, "not enabled for connection test or user not logged in");
        }
    }

    @Override
    public void close() {
        WebSocketClient wsc = mWebSocketClient;
        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                mConnectionName + " Closing from app..");

        if (wsc != null) {
            try {
                wsc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Init method is get the host address and set all the listener
     */
    private void establishWebSocketConnection() {

        // Locks on this instance, but the timestamp is static. For example, an attempt at t=10000
        // ms followed by one at t=13000 gives a delta of 3000, so the second returns. The first
        // attempt sees a delta from 0 and always proceeds.
        synchronized (this) {
            /*
            If multiple connection attempts are detected be a little bit smart
             */
            final long deltaAttempt = System.currentTimeMillis() - lastConnectionAttempt;
            if (deltaAttempt < 5000) {
                VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                        mConnectionName +
                                " Attempt to establishWebSocketConnection is terminated because the last attempt is " +
                                deltaAttempt + " ms");
                return;
            }
            lastConnectionAttempt = System.currentTimeMillis();
        }

        VPLog.getInstance().logDefault("trace_ws", mConnectionName + " establishing_ws");

        // Assume that we are in the process of connecting
        isConnecting = true;

        // Retrieve routing host address
        User user = UserDataHelper.getUser();
        if (user == null) {

            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": User is NULL. Cannot establish websocket connection");
            return;
        }

        // Callback
        if (connectionCallback == null) {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": VoicePingProcessor does NOT exist. Callback is NULL. Get a new one.");
            connectionCallback = VoiceOverApplication.getVoicePingProcessor();
        }

        // Inform call back we are trying to connect
        connectionCallback.onConnecting(mRouterType);

        // Connecting process
        String socketUrl;
        // Type 1 uses the custom router address and every other type uses the failover router from
        // the login credentials.
        if (1 == mRouterType) {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " using custom input router address");
            socketUrl = Utils.getRouterString();
            Log.d(TAG + " " + mConnectionName, mConnectionName+"Login info. socket url: " + socketUrl);

           VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " Router Address (primary): " + socketUrl);
        } else {
            socketUrl = LoginCredentialsHelper.Companion.getFailoverRouter();
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " Router Address (secondary): " + socketUrl);
        }

        URI uri = null;
        // A malformed URL only prints a stack trace and returns, with no callback beyond
        // onConnecting.
        try {
            uri = new URI(socketUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        // WebSocket client is the Java library
        //User is retrieve from the database
        if (mWebSocketClient == null) {
            mWebSocketClient = getWebsocketClient(user, uri);
        }

        // Creation of WebSocket client fails?
        if (mWebSocketClient == null) {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": WebSocket client creation failed! Will retry 2 times..");
            // The loop makes up to two more calls, so three in all, and stops at the first
            // non-null client.
            for (int i = 0; i < 2; i++) {
                mWebSocketClient = getWebsocketClient(user, uri);
                if (mWebSocketClient != null) {
                    break;
                }
            }

            // Avoid proceeding further when WebSocket client creation still fails
            if (mWebSocketClient == null) {
                VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                        "Websocket " + mConnectionName + ": Cannot create web socket client right now");
                return;
            }
        }

        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                "Websocket " + mConnectionName + ": Client connection CLIENT is created. Initiating SSL configuration");

        if (socketUrl.contains("wss")) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Use the platform's default trust managers for certificate validation
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory factory = sslContext.getSocketFactory();
                // The TLS socket is created unconnected, so the library opens it to the URI's host
                // during connect. Errors here are only printed, and the client then connects with
                // its own default socket.
                mWebSocketClient.setSocket(factory.createSocket());
                mWebSocketClient.setConnectionLostTimeout(-1);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                mWebSocketClient.setSocket(socketFactory.createSocket(uri.getHost(), uri.getPort() != -1 ? uri.getPort() : 80));
                mWebSocketClient.setConnectionLostTimeout(-1);
            } catch (Exception e) {
                // Failures are only logged, and the connect below still runs on whatever socket
                // the client holds.
                try {
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "Exception on setting up the URI: " + e.getMessage());
                } catch (Exception ex) {
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "Exception on setting up the URI: " + ex.getMessage());
                }
            }
        }

        // Now connect
        try {
            if (mWebSocketClient != null) {
                // Marks the start of the attempt as the latest ping time, but only for the
                // instance matching the stored "ROUTER" value.
                updatePingTimestamp();
                Utils.logTotalBytesSinceBoot("WebSocket Connect");
                VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                        mConnectionName + " Connecting in process.......");
                // The library's connect starts its own thread and returns. The results arrive
                // later through onOpen, onError and onClose.
                mWebSocketClient.connect();
            }

            // The 30 s alarm is armed only when this resource flag is true. The open, error and
            // close handlers cancel it.
            if (VoiceOverApplication.getContext().getResources().getBoolean(R.bool.need_to_schedule_connect_timeout)) {
                scheduleConnectTimeout();
            }

            // Handle all exceptions including run-time exceptions thrown by the
            // WebSocket Java client
        } catch (Exception e) {
            e.printStackTrace();

            // Report error
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": Catch exception: " + e.getMessage());

            // Cancel mWebSocketClient as there is connection error
            mWebSocketClient = null;
        }
    }

    @Override
    public void disconnect(int code, String message) {
        VPLog.getInstance().logDefault("trace_ws", mConnectionName + " disconnect: " + code + " message: " + message);
        isConnected = false;
        EventBus.getDefault().post(new StatusChangeEvent(isConnected));

        AlarmManager processTimer = (AlarmManager) VoiceOverApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(VoiceOverApplication.getContext(), ConnectionCheckReceiver.class);
        // Request code 1002 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // repeated disconnects replace one pending reconnect alarm rather than adding more.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(VoiceOverApplication.getContext(), 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (code == -99) {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " Secondary router shouldn't reconnect, as primary is now being used.");
        } else {
            long reconnectTimeInterval = VoiceOverApplication.getContext().getResources().getInteger(R.integer.reconnect_time_interval);
            // Before Android M a plain RTC wakeup alarm is used. From M on, setAlarmClock is used
            // and its show intent opens SplashActivity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                processTimer.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectTimeInterval, pendingIntent);
            } else {
                Intent openApp = new Intent(VoiceOverApplication.getContext(), SplashActivity.class);
                PendingIntent pendingIntentOpenApp = PendingIntent.getActivity(VoiceOverApplication.getContext(), 1002, openApp, 0);
                AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + reconnectTimeInterval, pendingIntentOpenApp);
                processTimer.setAlarmClock(ac, pendingIntent);
            }

            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " Set to reconnect in " + (reconnectTimeInterval / 1000) + "s");
        }

        // Close websocket connection attempt
        if (mWebSocketClient != null) {

            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": WebSocketConnection disconnect routerType: " + mRouterType);

            // Inform user that we are disconnecting
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": Disconnect websocket and prepare to reconnect. WebSocket is NOT connected YET");
            // The callback is told only when a client was present. A second disconnect with no
            // client just logs.
            connectionCallback.onDisconnect(mRouterType);

            // The field is cleared before close(), so the old client's onClose sees itself as
            // stale and returns. No connection test or extra reconnect then starts from this
            // close.
            WebSocketClient oldClient = mWebSocketClient;
            mWebSocketClient = null;
            try {
                oldClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    mConnectionName + " WebSocketClient is already null.");
        }
    }

    @Override
    public void send(byte[] data) {
        VPLog.getInstance().logDefault("trace_ws", mConnectionName + " send");
        Utils.logTotalBytesSinceBoot("WebSocket Send");
        WebSocketClient wsc = mWebSocketClient;

        if (wsc != null) {
            try {
                if (isConnected()) {
                    wsc.send(data);
                } else {
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "Websocket " + mConnectionName + ": WebSocket is not connected. Unable to send data");
                }
            } catch (Exception e) {
                e.printStackTrace();
                VPLog.getInstance().logDefault(TAG + " " + mConnectionName, e.getMessage());
            }
        }
    }

    @Override
    public int getRouterType() {
        return mRouterType;
    }

    @Override
    public void onConnectTimeout() {
        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                "Websocket " + mConnectionName + ": Timeout when connect WebSocket");
        resetConnectionState();
        onWebSocketClose(-2359, mConnectionName + " doConnectTimeout", false);
    }

    @Override
    public long getPingReceivedTimestamp() {
        return pingReceivedTimestamp;
    }

    @Override
    public long getPongReceivedTimestamp() {
        return pongReceivedTimestamp;
    }

    @Override
    public boolean isConnected() {
        // Both a client and the flag are needed, so clearing the field in disconnect is enough to
        // read as disconnected.
        return mWebSocketClient != null && isConnected;
    }

    @Override
    public boolean isConnecting() {
        return mWebSocketClient != null && isConnecting;
    }

    /****************************** CALLBACKS *****************************************************/
    /**
     * WS On Message callback
     */
    private void onWebSocketMessage(ByteBuffer bytes) {
        // Hands over the buffer's entire backing array. Unlike the other handlers, the anonymous
        // client does not check that it is the current client before this call.
        if (connectionCallback != null)
            connectionCallback.onData(mRouterType, bytes.array());
    }

    /**
     * WS on Error callback
     */
    private void onWebSocketError(Exception ex) {
        // The connected flags stay unchanged here. Only the alarm is cancelled and the error is
        // passed on.
        cancelConnectTimeout();

        // Update connection state
        if (connectionCallback != null)
            connectionCallback.onError(mRouterType, ex);
    }

    /**
     * WS on Close callback
     */
    private void onWebSocketClose(int code, String reason, boolean remote) {
        // The close code, reason and remote flag are not used. If the link still reads connected,
        // as after a remote close, the connection test fails to send and disconnects 5 s later,
        // which arms the reconnect alarm.
        cancelConnectTimeout();
        testConnectionRequireNetworkAdjustment(false);
    }

    /**
     * WS function to check if it is necessary to disconnect (Call onDisconnect)
     */
    private boolean shouldDisconnect(int code) {
        // Not called in this class. For example, code 1006 gives false, -1 while connected gives
        // false, and 1000 gives true only if a client exists and is not closed.
        boolean result = true;

        if (code == 1006) {
            result = false;
        }

        if (code == -1 && isConnected()) {
            result = false;
        }

        return result && mWebSocketClient != null && !mWebSocketClient.isClosed();
    }

    /**
     * Once the connection is open, assign the value.
     */
    private void onWebSocketOpen() {
        // The order matters here. The timeout is cancelled first, then the flags are set, then the
        // callback is notified. The connection test runs next and sees the link as connected, so
        // it really sends a probe. The standby state is posted last.
        cancelConnectTimeout();

        // Mark connection as connected and is no longer connecting
        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                "Websocket " + mConnectionName + ": Connection is opened. WebSocket is CONNECTED");
        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                mConnectionName + " DataUsage: onWebSocketOpen");
        Utils.logTotalBytesSinceBoot("WebSocket Connect");
        isConnected = true;
        EventBus.getDefault().post(new StatusChangeEvent(isConnected));
        isConnecting = false;

        if (connectionCallback != null)
            connectionCallback.onConnect(mRouterType);


        Utils.logTotalBytesSinceBoot("WebSocket Test");
        // Call test connection
        testConnectionRequireNetworkAdjustment(false);
        Utils.logTotalBytesSinceBoot("WebSocket Test");

        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_STANDBY));
    }

    /**
     * Intialise timeout AlarmManger
     */
    private void initTimeoutAlarmManager() {

        // Uses the application instance as the context for both the alarm service and the
        // broadcast.
        mAlarmManager = (AlarmManager) VoiceOverApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        // The broadcast carries only an action string, with no explicit component. Whatever
        // receives it is registered outside this class.
        Intent intent = new Intent("com.garderio.voiceping.vp.connection.WebSocketConnection.ACTION_WEB_SOCKET_CONNECT_TIMEOUT");

        mWsConnectTimeOutPendingIntent = PendingIntent.getBroadcast(VoiceOverApplication.getInstance(),
                1007, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * method to manage schedule of websocket connection timeout
     */
    private void scheduleConnectTimeout() {

        // Uses elapsed realtime, so wall-clock changes do not move it, and the wakeup type fires
        // even while the device sleeps. Setting again with the same PendingIntent replaces the
        // earlier alarm.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30 * 1000,
                mWsConnectTimeOutPendingIntent);

    }

    private void cancelConnectTimeout() {

        mAlarmManager.cancel(mWsConnectTimeOutPendingIntent);

    }

    private void updatePingTimestamp() {
        // Only the instance matching the stored "ROUTER" value writes the shared timestamp, with 1
        // assumed when unset. A type-2 instance with ROUTER at 1 only logs.
        if (mRouterType == Remember.getInt("ROUTER", 1)) {
            pingReceivedTimestamp = System.currentTimeMillis();
        } else {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Don't update adapter different than connected router");
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName, "connectionAdapter " + mRouterType);
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "router " + Remember.getInt("ROUTER", 1));
        }
    }

    private synchronized void updatePongTimestamp() {
        if (mRouterType == Remember.getInt("ROUTER", 1)) {
            // Keeps the larger of now and the stored value, so the shared pong time never moves
            // backwards. For example, with a stored 5000 and now 4000, it stays 5000.
            pongReceivedTimestamp = System.currentTimeMillis() > pongReceivedTimestamp ? System.currentTimeMillis() : pongReceivedTimestamp;
        } else {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Don't update adapter different than connected router");
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName, "connectionAdapter " + mRouterType);
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "router " + Remember.getInt("ROUTER", 1));
        }
    }

    /**
     * Reset the conenction
     */
    @Override
    public void resetConnectionState() {
        // The link is marked as connecting but not connected, and listeners get a status event
        // with false.
        isConnected = false;
        EventBus.getDefault().post(new StatusChangeEvent(isConnected));
        isConnecting = true;
    }

    //TODO: Make sure this is not initiate twice

    private WebSocketClient getWebsocketClient(final User user, URI uri) {
        if (mWebSocketClient == null) {
            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                    "Websocket " + mConnectionName + ": Trying to create a new WebSocket CLIENT");
            // Construct header string
            HashMap<String, String> header = new HashMap<>();
            header.put("VoicePingToken", user.getUuid());
            header.put("DeviceId", Utils.getDeviceId());

            // Create websocket client
            mWebSocketClient = new WebSocketClient(uri, new Draft_6455(), header, 0) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    VPLog.getInstance().logDefault("trace_ws", "open");
                    // A stale client that opens after being replaced closes itself, so two live
                    // sockets do not remain.
                    if (mWebSocketClient != this) {
                        close();
                        return;
                    }
                    onWebSocketOpen();
                }

                @Override
                public void onMessage(String message) {
                    // Text frames are only logged, and only binary frames reach the callback.
                    VPLog.getInstance().logDefault("trace_ws", "onMessage: " + message);

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {

                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "trace_ws " + mConnectionName + ": onClose code = " + code + ". " + "Reason = " + reason + ". Remote = " + remote + " routerType: " + mRouterType);

                    // Closes and errors from replaced clients are ignored, so they cannot cancel
                    // the current alarm or start a test.
                    if (mWebSocketClient != this) {
                        return;
                    }
                    onWebSocketClose(code, reason, remote);
                }

                @Override
                public void onError(Exception ex) {
                    VPLog.getInstance().logDefault("trace_ws", "onError.");
                    if (mWebSocketClient != this) {
                        return;
                    }
                    onWebSocketError(ex);
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    onWebSocketMessage(bytes);

                }

                @Override
                public void onWebsocketPing(WebSocket conn, Framedata f) {

                    // The tolerance is stored in seconds. With a value of 3 the window is 3000 ms,
                    // so pings 1 s apart raise the counter each time, and the fifth such ping
                    // triggers the reconnect.
                    int pingInterval = UserDataHelper.getMultiplePingIntervalTolerance() * 1000;
                    if (System.currentTimeMillis() - lastPingReceived < pingInterval) {
                        consecutiveDoublePingCounter++;
                        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                "Multiple Ping happened. Occurrence:" + consecutiveDoublePingCounter);

                        if (consecutiveDoublePingCounter >= DOUBLE_PING_CONSECUTIVE_AMOUNT) {
                            // The sticky event stays posted until a slower ping removes it below.
                            EventBus.getDefault().postSticky(new MultiplePingEvent());
                            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                    "Multiple Ping is detected, reconnecting...");
                            disconnect(1000, "Multiple ping is detected, reconnecting...");
                            consecutiveDoublePingCounter = 0;
                            // Clearing the last ping time makes the next ping count as slow. The
                            // early return also skips the timestamp update and any pong for this
                            // ping.
                            lastPingReceived = 0;
                            return;
                        }
                    } else {
                        if (consecutiveDoublePingCounter > 2) {
                            VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                    "Multiple Ping is reset from " + consecutiveDoublePingCounter);
                        }
                        // Any ping outside the window starts the count over and withdraws the
                        // multiple-ping event.
                        consecutiveDoublePingCounter = 0;
                        EventBus.getDefault().removeStickyEvent(MultiplePingEvent.class);
                    }

                    lastPingReceived = System.currentTimeMillis();

                    int routerType = Remember.getInt("ROUTER", 1);
                    // Used only for the log. It reflects the stored router value, not this
                    // instance's type.
                    String routerName = routerType == 1 ? "PRIMARY" : "SECONDARY";
                    VPLog.getInstance().logDefault("trace_ws", "onWebSocketPing. From " + routerName);
                    VPLog.getInstance().logDefault("trace_ws", "framedata " + f.toString());
                    Utils.logTotalBytesSinceBoot("Ping received.");

                    updatePingTimestamp();

                    // This override replaces the library's own ping handling, so a pong goes back
                    // only when the enable_sending_pong resource is true.
                    if (VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_sending_pong)) {
                        VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                                "sending PONG back");
                        FramedataImpl1 pong = FramedataImpl1.get(Framedata.Opcode.PONG);
                        conn.sendFrame(pong);
                    }

                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "Websocket " + mConnectionName + ": Receive PONG at " + System.currentTimeMillis());
                    VPLog.getInstance().logDefault(TAG + " " + mConnectionName,
                            "Websocket " + mConnectionName + ": Payload " + f.getPayloadData() +
                                    "\nframe is: " + f.toString());

                    // turn off green led
                    Intent turnGreenOff = new Intent("com.dfl.greenled.off");
                    VoiceOverApplication.getContext().sendBroadcast(turnGreenOff);

                    // Pongs are counted for a test only while one has been started through
                    // UserDataHelper.
                    if (UserDataHelper.isStartedTest()) {
                        UserDataHelper.increasePong();
                    }

                    // Make sure that the app is not mistaken as a broken connection
                    // this mechanism is to deal with situation where there was no sending of data at all
                    updatePongTimestamp();

                }

            };

            // Disable the client's own connection-lost detection
            mWebSocketClient.setConnectionLostTimeout(-1);
        }

        // Returns the field, which is either the client found on entry or the one just built.
        return mWebSocketClient;
    }
}
