/*
 * Scans for a Bluetooth LE push-to-talk button, connects to it over GATT, enables notifications on
 * one characteristic and turns each notification into starting or stopping a recording.
 * initialize() starts a scan that a main-looper handler stops after 10 seconds, and scanCallback
 * opens a connection to a device whose name contains "SHP", or only to the stored address once one
 * is saved. The GATT callbacks then run connection, service discovery, descriptor write and
 * characteristic write in sequence, saving the device's name and address and posting button-label
 * events. A broadcast receiver follows the adapter's power state, and EventBus events either
 * reconnect or tear down and unpair, with mBluetoothGatt as the one connection handle shared by
 * all these paths.
 */
package com.garderio.voiceping.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.BluetoothLeEvent;
import com.garderio.voiceping.event.ButtonUpdateEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;

import de.greenrobot.event.EventBus;

import java.util.List;

// A service that interacts with the BLE device via the Android BLE API.
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null means no connection is open, which is the condition scanCallback checks before opening
     * a new one; it is written by scan callbacks, GATT setup, close() and the event handler, and
     * volatile makes each write visible to the other threads.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;

    /**
     * True from a button press until its release; only the two runnables read or change it, and
     * both run on the main looper, so a repeated press or release notification is ignored instead
     * of starting or stopping twice.
     */
    private boolean mSeecodePttInProcess;
    /**
     * Set when service discovery succeeds and cleared when a disconnect event arrives.
     */
    private volatile BluetoothDevice mSeecodeDevice;

    /**
     * Created in initialize() and posted from onCharacteristicChanged so that recording starts and
     * stops on the main thread.
     */
    private Runnable mStartPttRunnable;
    private Runnable mStopPttRunnable;
    /**
     * Main-looper handler, replaced on every initialize() call that finds an adapter; it runs the
     * 10-second scan stop, the PTT runnables and the delayed unpair.
     */
    private Handler mHandler;

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so adapter
     * power changes are followed for the service's whole life.
     */
    private BroadcastReceiver mBr;


    @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
        VPLog.getInstance().logDefault(TAG, "seecode: Started bleservice");

        // Every start command rescans; START_STICKY asks the system to recreate the service after
        // it is killed, which calls onStartCommand and so scans again.
        initialize();
        return START_STICKY; //return this so it will run again
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        mBr = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                {

                    // ERROR is the default when the extra is missing; it matches no case below, so
                    // such a broadcast does nothing.
                    final int state = intent
                            .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    switch (state)
                    {
                        case BluetoothAdapter.STATE_OFF:
                            VPLog.getInstance().logDefault(TAG, "seecode: bt off");
                            // Once the radio is off the handle is released and nulled, so the next
                            // scan after power-on may open a new connection.
                            close();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        {
                            // Disconnects while the radio is still going down; the handle itself
                            // is released later at STATE_OFF.
                            disconnect();
                            VPLog.getInstance().logDefault(TAG, "seecode: bt turning off");

                            break;
                        }
                        case BluetoothAdapter.STATE_ON:
                        {
                            VPLog.getInstance().logDefault(TAG, "seecode: bt on");
                            // Rescans on power-on only if an address is stored; scanCallback then
                            // accepts only that address.
                            if(UserDataHelper.getSeecodeId().length() > 0)
                            {
                                initialize();
                            }

                            break;
                        }
                        case BluetoothAdapter.STATE_TURNING_ON:
                            VPLog.getInstance().logDefault(TAG, "seecode: bt turning on");

                            break;
                    }
                }

            }

        };

        VoiceOverApplication.getContext().registerReceiver(mBr, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Registration makes onEvent(BluetoothLeEvent) receive posted events; it is undone first
        // thing in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        VoiceOverApplication.getContext().unregisterReceiver(mBr);
        // Removes the pending scan stop, queued PTT runnables and the delayed unpair from the
        // current handler.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // stopLeScan is only called while the radio is on.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.stopLeScan(scanCallback);
        close();
        super.onDestroy();
    }

    /**
     * A connect event rescans; any other event disconnects, releases the handle, forgets the
     * device and then clears the stored pairing one second later.
     */
    public void onEvent(BluetoothLeEvent event){
        if(event.isConnect())
        {
            VPLog.getInstance().logDefault(TAG, "seecode: reinitialize gatt");
            initialize();
        }
        else
        {
            VPLog.getInstance().logDefault(TAG, "seecode: stopping gatt");
            disconnect();
            close();
            mBluetoothGatt = null;
            mSeecodeDevice = null;

            // If a scan opened a new connection within that second, it is closed here before
            // unpairSeecode clears the stored address, so the stale pairing is not restored.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    unpairSeecode();
                }
            }, 1000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets a client in the same process that bound through onBind call this service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    //call this to set up bluetooth adapter. can be set up recurring
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is looked up once and kept; the adapter is fetched again on each call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Utils.showToast(this, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Utils.showToast(this, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        else{
            // Handler and both runnables are rebuilt on every call, while mSeecodePttInProcess
            // keeps its value across calls.
            mHandler = new Handler(Looper.getMainLooper());

            mStartPttRunnable = new Runnable() {
                @Override
                public void run() {
                    // Guard keeps a second press notification from starting a second recording.
                    if(!mSeecodePttInProcess) {
                        mSeecodePttInProcess = true;
                        // Recording goes to the PTT target stored in FavoriteModel and is tagged
                        // as triggered by the button.
                        VoiceOverApplication.getVoicePingProcessor().initiateRecording(false, FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), RecordingTrigger.SEECODE_BUTTON);
                    }
                }
            };

            mStopPttRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only a recording this button started is stopped; a release without a prior
                    // press does nothing.
                    if(mSeecodePttInProcess) {
                        mSeecodePttInProcess = false;
                        VoiceOverApplication.getVoicePingProcessor().stopRecording(StopRecordingTrigger.SEECODE_BUTTON);
                    }
                }
            };


            VPLog.getInstance().logDefault(TAG, "seecode: reinitialize ble");
            // When the scan cannot start, only a toast is shown and no stop is scheduled.
            boolean isSuccess = mBluetoothAdapter.startLeScan(scanCallback);
            if(!isSuccess){
                Utils.showToast(this, "seecode: Scanning unsuccessful");
            }
            else{
                VPLog.getInstance().logDefault(TAG, "seecode: Scanning is success");


                // stop scanning after 10 seconds
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the scan only if the adapter is still on; onServicesDiscovered may
                        // have stopped it earlier.
                        if(mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.stopLeScan(scanCallback);
                        }
                    }
                }, 10000);
            }
        }

        return true;
    }

    /**
     * Opens a GATT connection with autoConnect true, so the system keeps trying in the background;
     * it returns true for any non-null device, and the outcome arrives later in mGattCallback.
     */
    public boolean connect(final BluetoothDevice device) {


        final boolean isSuccess;
        if (device == null) {
            Log.w(TAG, "seecode: Device not found.  Unable to connect.");
            return false;
        }


        mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
        Log.d(TAG, "seecode: Trying to create a new connection to: "+device.getName());

        isSuccess =  true;


        return isSuccess;
    }

    /**
     * Requests a disconnect but keeps the handle; onConnectionStateChange reports the result, and
     * close() is what releases the handle.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "seecode: BluetoothAdapter not initialized");
            return;
        }
        VPLog.getInstance().logDefault(TAG, "seecode: disconnecting seecode");
        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the handle and nulls it, which lets scanCallback connect again; with no handle it
     * only logs.
     */
    public void close() {

        VPLog.getInstance().logDefault("seecode", "close...");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void reconnect() {
        VPLog.getInstance().logDefault(TAG, "seecode: reconnect");
        initialize();

    }

    /**
     * Clears the stored pairing flag, name and address, so the next scan accepts any matching
     * device, and tells listeners to show the scan label.
     */
    public void unpairSeecode()
    {
        UserDataHelper.setSeecodePaired(false);
        UserDataHelper.setSeecodeId("");
        UserDataHelper.setSeecodeName("");
        VPLog.getInstance().logDefault("seecode", "update button to: "+getString(R.string.scan_seecode));
        EventBus.getDefault().post(new ButtonUpdateEvent( getString(R.string.scan_seecode)));
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when no connection handle exists.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    //for scanning of devices
    final BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {
                // Runs for each advertisement seen during a scan; synchronized so two concurrent
                // calls cannot both see a null handle and open two connections.
                @Override
                public synchronized void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    VPLog.getInstance().logDefault(TAG, "seecode: on lescan");

                    if(isSeecodeDevice(device)) {
                        try{
                            // Devices are ignored while a handle exists, including while an
                            // autoConnect attempt is pending.
                            if(mBluetoothGatt == null)
                            {
                                // An empty stored address means nothing is paired, so any device
                                // matching isSeecodeDevice is accepted; otherwise the address must
                                // match, ignoring case.
                                if (UserDataHelper.getSeecodeId().length() == 0) {
                                    mBluetoothGatt = device.connectGatt(VoiceOverApplication.getContext(), true, mGattCallback);
                                } else {
                                    // only reconnect to the seecode that is already paired
                                    if (UserDataHelper.getSeecodeId().equalsIgnoreCase(device.getAddress())) {
                                        mBluetoothGatt = device.connectGatt(VoiceOverApplication.getContext(), true, mGattCallback);
                                    } else {
                                        // A different device is not connected while one is stored;
                                        // the user is asked to unpair first.
                                        Utils.showToast(VoiceOverApplication.getContext(), "Please unpair existing seecode in order to pair a new one");
                                    }

                                }

                            }
                        }
                        catch (Exception e){
                            // Connection errors are only logged and the scan keeps running.
                            VPLog.getInstance().logDefault("seecode", e.getMessage());
                        }

                    }
                }

        // Accepts a device only if its advertised name contains "SHP"; a null or empty name is
        // rejected, so a device that advertises no name is never picked.
        private synchronized boolean isSeecodeDevice(BluetoothDevice device)
        {
            if(device != null) {
                if (device.getName() != null) {
                    if (device.getName().length() > 0) {
                        if (device.getName().contains("SHP")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Setup runs as a chain: connected, then discoverServices, then onServicesDiscovered enables
     * notifications and writes the descriptor, then onDescriptorWrite writes the characteristic,
     * then onCharacteristicWrite reads it back.
     */
    final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failed discovery the device is not stored as paired and setup stops here.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                VPLog.getInstance().logDefault("seecode", "service discovery failed: " + status);
                super.onServicesDiscovered(gatt, status);
                return;
            }

            BluetoothGattCharacteristic characteristic = gatt.getService(Constants.SEECODE_SERVICE_UUID)
                    .getCharacteristic(Constants.SEECODE_CHAR_UUID);

            // Enabling notifications takes two steps: this local flag, and the descriptor write
            // below that turns them on at the device.
            gatt.setCharacteristicNotification(characteristic, true);
            VPLog.getInstance().logDefault("seecode", "BLE characteristics is set");

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.SEECODE_NOTIFY_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // The write is asynchronous; onDescriptorWrite continues the setup once it completes.
            gatt.writeDescriptor(descriptor);
            VPLog.getInstance().logDefault("seecode", "BLE descriptor is set");

            mSeecodeDevice = gatt.getDevice();
            UserDataHelper.setSeecodePaired(true);
            UserDataHelper.setSeecodeName(mSeecodeDevice.getName());
            // Storing the address here is what limits later scans to reconnecting only to this
            // device.
            UserDataHelper.setSeecodeId(mSeecodeDevice.getAddress());
            String seecodeBtnText = "Unpair: "+ UserDataHelper.getSeecodeName();
            EventBus.getDefault().post(new ButtonUpdateEvent(seecodeBtnText));
            Utils.showToast(VoiceOverApplication.getContext(), "Successfully connected to: "+mSeecodeDevice.getName());
            // Stops the scan now rather than waiting for the 10-second timer.
            mBluetoothAdapter.stopLeScan(scanCallback);


            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            VPLog.getInstance().logDefault("seecode", "state is: "+newState);

            // Services are discovered only after a connection is made; onServicesDiscovered
            // continues the setup. The disconnected label uses the stored device name.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                VPLog.getInstance().logDefault("seecode", "stop scanning");
                VPLog.getInstance().logDefault("seecode", "discover services");
                gatt.discoverServices();
            } else {
                VPLog.getInstance().logDefault("seecode", "not connected" );
                //update button to disconnected
                if(UserDataHelper.isSeecodePaired())
                {
                    // Posted only while a device is paired, so after unpairSeecode a disconnect
                    // changes no label.
                    EventBus.getDefault().post(new ButtonUpdateEvent(UserDataHelper.getSeecodeName()+": Disconnected"));
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads the value from offset 0 as a string for logging only.
            String value = characteristic.getStringValue(0);
            VPLog.getInstance().logDefault("seecode", "char read: "+value);
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            VPLog.getInstance().logDefault("seecode", "char write: "+characteristic.getValue());
            // Each completed write triggers a read of the same characteristic, whose result
            // onCharacteristicRead only logs.
            gatt.readCharacteristic(characteristic);
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            VPLog.getInstance().logDefault("seecode", "char changed: "+ Utils.formatHexString(characteristic.getValue(), true));
            // The hex string is compared with "01", ignoring case; every other value counts as a
            // release and stops recording.
            if(Utils.formatHexString(characteristic.getValue(), true).equalsIgnoreCase("01"))
            {
                VPLog.getInstance().logDefault("seecode", "PTT intent pressed");
                // Posting moves recording control to the main thread, where both runnables and
                // their in-process flag are kept in order.
                mHandler.post(mStartPttRunnable);
            }
            else
            {
                VPLog.getInstance().logDefault("seecode", "PTT intent released");
                mHandler.post(mStopPttRunnable);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            VPLog.getInstance().logDefault("seecode", "on descriptor read");
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            VPLog.getInstance().logDefault("seecode", "on descriptor write");


            BluetoothGattCharacteristic characteristic = gatt.getService(Constants.SEECODE_SERVICE_UUID)
                    .getCharacteristic(Constants.SEECODE_CHAR_UUID);

            // Runs after every descriptor write, whatever its status, writing the two bytes {1, 1}
            // to the same characteristic found in onServicesDiscovered.
            byte[] value = {1, 1};
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);

            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // This and the callbacks below only log.
            VPLog.getInstance().logDefault("seecode", "on reliable write");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            VPLog.getInstance().logDefault("seecode", "on remode read rssi");

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            VPLog.getInstance().logDefault("seecode", "on mtu changed");
        }

    };



}
