/*
 * IntentService that connects or disconnects a Bluetooth headset through the hidden connect and
 * disconnect methods of BluetoothHeadset, reached by reflection. Callers build intents with the
 * two static factory methods, and onHandleIntent reads the reconnect flag and routes to
 * reconnectDevice or disconnectDevice. Both paths request a HEADSET profile proxy from the default
 * adapter; the actual call happens later in the proxy listener, which then closes the proxy.
 * Reconnecting stops BluetoothHelper's auto-reconnect task once too much time has passed since it
 * started.
 */
package com.garderio.voiceping.services;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class BluetoothConnectService extends IntentService {

    public static final String TAG = "BluetoothConnectService";

    //need to connect or disconnect the device
    private static final String EXTRAS_IS_TO_RECONNECT_DEVICE = "com.garderio.voiceping.services.BluetoothConnectService.EXTRAS_IS_TO_RECONNECT_DEVICE";
    private static final String EXTRAS_NEED_TO_CHECK_TIMESTAMP_FOR_CONNECTING = "com.garderio.voiceping.services.BluetoothConnectService.EXTRAS_NEED_TO_CHECK_TIMESTAMP_FOR_CONNECTING";

    /**
     * get the intent to reconnect bluetooth device. This will also pass in a flag to indicate whether we
     * need to check the timeout situation. If the timeout had reached, we do not want to try to auto reconnect
     * @param needToCheckTimestamp whether need to check the timestamp
     * @return the intent to be used for connecting bluetooth
     */
    public static Intent getIntentToConnectBluetoothDevice(Context context, boolean needToCheckTimestamp) {

        // Marks the intent as a reconnect and stores the timestamp-check flag with it; no device
        // is named because the target is chosen from the paired list when the intent is handled.
        Intent intent = new Intent(context, BluetoothConnectService.class);
        intent.putExtra(EXTRAS_IS_TO_RECONNECT_DEVICE, true);
        intent.putExtra(EXTRAS_NEED_TO_CHECK_TIMESTAMP_FOR_CONNECTING, needToCheckTimestamp);
        return intent;
    }

    public static Intent getIntentToDisconnectBluettoothDevice(Context context) {

        Intent intent = new Intent(context, BluetoothConnectService.class);
        // Only the reconnect flag is set, to false, because disconnecting does no timeout check.
        intent.putExtra(EXTRAS_IS_TO_RECONNECT_DEVICE, false);
        return intent;
    }

    public BluetoothConnectService() {

        super(BluetoothConnectService.class.getSimpleName());
    }

    /**
     * IntentService calls this on its worker thread one intent at a time, so a reconnect and a
     * disconnect queued together run in order, not at once.
     */
    protected void onHandleIntent(Intent intent) {

        // An intent without this flag defaults to true, so it is handled as a reconnect.
        boolean isToReconnect = intent.getBooleanExtra(EXTRAS_IS_TO_RECONNECT_DEVICE, true);
        if (isToReconnect) {

            VPLog.getInstance().logDefault(TAG, "Reconnect");
            reconnectDevice(intent);
            if(UserDataHelper.getSeecodeId().length()>0){

            }
        } else {

            VPLog.getInstance().logDefault(TAG, "Disconnect");
            disconnectDevice();
        }
    }

    /**
     * Reconnect the bluetooth device
     * @param intent the intent where all the info is kept
     */
    private void reconnectDevice(Intent intent) {

        BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
        // The check flag is read under this key and defaults to true, so the timeout check runs
        // unless the intent carries false under exactly this key.
        boolean needToCheckTimestamp = intent.getBooleanExtra("com.garderio.voiceping.helper.BluetoothHelper.INTENT_KEY_NEED_TO_CHECK_TIMESTAMP", true);
        long distance = System.currentTimeMillis() - bluetoothHelper.getLastStartAutoReconnectTimestamp();
        // The window is the auto-reconnect limit plus one interval. For example, with a limit of
        // 60 000 ms and an interval of 10 000 ms, a run 70 000 ms after auto-reconnect started
        // gives distance >= limit, so the task is stopped and no connect is tried.
        long limit = BluetoothHelper.getBluetoothAutoReconnectLimit() + BluetoothHelper.getBluetoothAutoReconnectInterval();

        if (needToCheckTimestamp && distance >= limit) {

            LogUtils.LOGI(TAG, "BluetoothConnectService onHandleIntent needToCheckTimeStamp: " + needToCheckTimestamp + " distance: " + distance / 1000 + " sec -> failed, need to stop alarm");
            bluetoothHelper.stopAutoReconnectTask();
            return;
        }

        LogUtils.LOGI(TAG, "BluetoothConnectService onHandleIntent needToCheckTimestamp: " + needToCheckTimestamp + " distance: " + distance / 1000 + " sec -> passed");

        // A connect is only attempted when the application reports no connected Bluetooth device;
        // otherwise this run only logs.
        if (VoiceOverApplication.getInstance().getConnectedBT() == Constants.BLUETOOTH_DEVICE_NOT_CONNECTED) {

            LogUtils.LOGI(TAG, "BluetoothConnectService onHandleIntent bluetooth not connected");
            // connect
            Set<BluetoothDevice> pairedDevices = BluetoothHelper.getInstance().getPairedDevices();
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (null == pairedDevices || pairedDevices.isEmpty()) {
                // no paired devices, nothing to connect
                return;

            } else {

                for (final BluetoothDevice bluetoothDevice : pairedDevices) {

                    // Devices without a name are skipped because isDelkingPttDevice is given the
                    // name.
                    if (bluetoothDevice.getName() == null) continue;
                    if (Utils.isDelkingPttDevice(bluetoothDevice.getName())) {
                        // connect to this bluetooth device
                        bluetoothAdapter.getProfileProxy(VoiceOverApplication.getInstance(), new BluetoothProfile.ServiceListener() {

                            // getProfileProxy returns at once and this listener runs later once
                            // the headset proxy is bound, so the connect may happen after
                            // onHandleIntent has returned.
                            @Override
                            public void onServiceConnected(int profile, BluetoothProfile proxy) {

                                try {
                                    LogUtils.LOGI(TAG, "onServiceConnected");
                                    // getConnectMethod looks up connect(BluetoothDevice) on
                                    // BluetoothHeadset, and it is invoked on the bound proxy with
                                    // the captured device.
                                    Method connect = getConnectMethod();
                                    connect.setAccessible(true);
                                    connect.invoke(proxy, bluetoothDevice);
                                } catch (InvocationTargetException ex) {
                                    LogUtils.LOGE(TAG, "Unable to invoke connect(BluetoothDevice) method on proxy. " + ex.toString());
                                } catch (IllegalAccessException ex) {
                                    LogUtils.LOGE(TAG, "Illegal Access! " + ex.toString());
                                } finally {
                                    // The proxy is closed in finally, so it is released whether
                                    // connect succeeded or threw one of the caught exceptions.
                                    bluetoothAdapter.closeProfileProxy(profile, proxy);
                                }
                            }

                            @Override
                            public void onServiceDisconnected(int profile) {
                                LogUtils.LOGI(TAG, "onServiceDisconnected");
                            }
                        }, BluetoothProfile.HEADSET);
                        // The loop stops at the first matching device, so at most one proxy is
                        // requested per intent.
                        break;
                    }
                }
            }

        } else {

            LogUtils.LOGI(TAG, "onHandleIntent bluetooth connected alr, do nothing");
        }
    }

    private void disconnectDevice() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A disconnect is only requested when the application reports a connected device;
        // otherwise nothing happens.
        if (VoiceOverApplication.getInstance().getConnectedBT() != Constants.BLUETOOTH_DEVICE_NOT_CONNECTED) {

            VPLog.getInstance().logDefault(TAG,"Bluetooth service trigger disconnect");
            // The disconnect itself runs in BluetoothServiceListener once the HEADSET proxy is
            // bound.
            bluetoothAdapter.getProfileProxy(VoiceOverApplication.getInstance(), new BluetoothServiceListener(), BluetoothProfile.HEADSET);
        }
    }

    //get access to hidden method: connect
    public Method getConnectMethod() {

        Method connect = null;
        try {
            connect = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.LOGI(TAG, "Can not find connect method");
        }
        return connect;
    }

    //get access to hidden method: disconnect
    public Method getDisconnectMethod() {

        Method disconnect = null;
        try {
            // getDeclaredMethod looks only at methods declared on BluetoothHeadset itself, of any
            // visibility; if none is found, the result is null after logging.
            disconnect = BluetoothHeadset.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.LOGI(TAG, "BluetoothConnectService getDisconnectMethod Can not find disconnect method");
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.LOGI(TAG, "BluetoothConnectService getDisconnectMethod NullPointerException");
        }
        return disconnect;
    }

    /**
     * Listener for the disconnect path: given a HEADSET proxy, it takes the first connected device
     * and invokes the hidden disconnect on it.
     */
    public class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

        /**
         * Uses the headset proxy to obtain the connected device and disconnect it.
         */

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {


            if (BluetoothProfile.HEADSET == profile) {

                BluetoothHeadset mBluetoothHeadset = (BluetoothHeadset) proxy;
                BluetoothDevice currentDevice = null;
                final List<BluetoothDevice> listDevice = mBluetoothHeadset.getConnectedDevices();
                // With no connected device there is nothing to disconnect, and control goes
                // straight to closing the proxy.
                if (null == listDevice || listDevice.isEmpty()) {
                    mBluetoothHeadset = null;

                } else {
                    try {
                        // Only the first entry of getConnectedDevices is disconnected; any further
                        // connected headsets stay connected.
                        currentDevice = listDevice.get(0);

                        final Method m_disconnect = getDisconnectMethod();
                        m_disconnect.setAccessible(true);
                        LogUtils.LOGI(TAG,"BluetoothConnectService disconnect device onServiceConnected invoke disconnect");
                        m_disconnect.invoke(mBluetoothHeadset, currentDevice);

                    } catch (InvocationTargetException ex) {
                        LogUtils.LOGE(TAG, "BluetoothConnectService Unable to invoke disconnect(BluetoothDevice) method on proxy. " + ex.toString());
                    } catch (IllegalAccessException ex) {
                        LogUtils.LOGE(TAG, "BluetoothConnectService Illegal Access! " + ex.toString());
                    }
                }
                // The proxy is closed whether the device list was empty or not, after the
                // disconnect call returns.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);


            }
        }

        @Override
        public void onServiceDisconnected(int i) {
            LogUtils.LOGE(TAG,"BluetoothConnectService disconnect device onServiceDisconnected profile: "+i);
        }
    }

}
