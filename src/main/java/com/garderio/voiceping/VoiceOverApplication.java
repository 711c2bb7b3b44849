/*
 * Process-wide state and setup. onCreate stores the instance the static getters read, then
 * initialises preferences, the optional Facebook SDK, the image loader with user and channel
 * placeholder options, the screen flag, three runtime broadcast receivers, the Bluetooth check, a
 * favorite updater and the first connection-check alarm. The static resource getters and
 * getContext work only after onCreate has set sInstance. Other code changes the foreground, screen
 * and Bluetooth flags through the setters, and handleFuncKeyEvent turns a long FUNC key press into
 * a connection check.
 */
package com.garderio.voiceping;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.facebook.FacebookSdk;
import com.garderio.voiceping.asynctask.CheckingTask;
import com.garderio.voiceping.database.DBFavoriteUpdater;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.VibrationHelper;
import com.garderio.voiceping.receiver.BluetoothHeadsetReceiver;
import com.garderio.voiceping.receiver.ConnectionCheckReceiver;
import com.garderio.voiceping.receiver.CustomPttPhoneReceiver;
import com.garderio.voiceping.receiver.PhoneCallReceiver;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tumblr.remember.Remember;

import io.realm.Realm;

/**
 * Application: holds the app-wide processor, image loader, receivers and the screen, foreground
 * and Bluetooth flags.
 */
public class VoiceOverApplication extends Application {
    private static final String TAG = VoiceOverApplication.class.getSimpleName();
    /** Hold time after which the FUNC key counts as a long click. */
    private static final long FUNC_KEY_LONG_CLICK_MILLIS = 1000;

    /**
     * Set first in onCreate; null before that.
     */
    private static VoiceOverApplication sInstance;
    /**
     * Read and cleared only under the class lock.
     */
    private static VoicePingProcessor sVoicePingProcessor;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptionUser;
    private DisplayImageOptions mDisplayImageOptionChannel;
    private boolean mIsAppInForeground;
    /**
     * Starts from the PowerManager state in onCreate; later changes arrive through setIsScreenOn.
     */
    private boolean mIsScreenOn;
    /** -1 when no Bluetooth device is connected, else the device kind (see Constants). */
    private int mConnectedBT = Constants.BLUETOOTH_DEVICE_NOT_CONNECTED;
    /**
     * Created with the application, so the long click runnable runs on the main thread.
     */
    private final Handler mFuncKeyHandler = new Handler();
    private final Runnable mFuncKeyLongClick = new Runnable() {
        @Override
        public void run() {
            VPLog.getInstance().logDefault(TAG, "FUNC key long click: checking connection");
            VibrationHelper.getInstance().vibrateForFuncKeyOnPingttTriggered();
            // The check itself runs as an AsyncTask.
            new CheckingTask().execute();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because getBooleanResource on the following lines reads sInstance.
        sInstance = this;
        // Preferences are keyed by the package name.
        Remember.init(this, getPackageName());
        if (getBooleanResource(R.bool.enable_facebook_sdk)) {
            FacebookSdk.sdkInitialize(this);
        }

        mImageLoader = ImageLoader.getInstance();
        // The loader must be initialised before any display call uses it.
        mImageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
        mDisplayImageOptionUser = displayOptions(R.drawable.user);
        mDisplayImageOptionChannel = displayOptions(R.drawable.icon_group_white_without_bg);

        mIsScreenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();

        // Receivers meant to be registered at runtime, for the whole process.
        registerReceiver(new CustomPttPhoneReceiver(), CustomPttPhoneReceiver.generateIntentFilter());
        registerReceiver(new BluetoothHeadsetReceiver(), BluetoothHeadsetReceiver.getIntentFilter());
        registerReceiver(new PhoneCallReceiver(), PhoneCallReceiver.getIntentFilter());

        BluetoothHelper.getInstance().checkBluetoothWhenApplicationCreated();
        // Registers itself with EventBus for the life of the process.
        new DBFavoriteUpdater();
        // Only the first alarm is set here.
        startPollService();
        VPLog.getInstance().logDefault(TAG, "Application created");
    }

    /**
     * The same placeholder covers loading, an empty URI and a failed load; images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions displayOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static VoiceOverApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static boolean getBooleanResource(int id) {
        // Fails before onCreate, when sInstance is still null.
        return sInstance.getResources().getBoolean(id);
    }

    public static String getStringResource(int id) {
        return sInstance.getResources().getString(id);
    }

    public static int getIntegerResource(int id) {
        return sInstance.getResources().getInteger(id);
    }

    /** The processor is created on first use and lives until it destroys itself. */
    public static synchronized VoicePingProcessor getVoicePingProcessor() {
        // Lazy creation under the class lock, so threads calling together get the same processor.
        if (sVoicePingProcessor == null) {
            sVoicePingProcessor = new VoicePingProcessor();
        }
        return sVoicePingProcessor;
    }

    public void destroyVoicePingProcessor() {
        synchronized (VoiceOverApplication.class) {
            // Uses the same lock as the getter; the next getter call builds a new processor.
            sVoicePingProcessor = null;
        }
    }

    /** True while either router's web socket is connected. */
    public static boolean isConnected() {
        return WSConnectionFactory.getPrimaryConnection().isConnected()
                || WSConnectionFactory.getSecondaryConnection().isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the running services the system reports.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Realm getRealmInstance() {
        // Each call hands out a Realm reference that the caller has to close.
        return Realm.getDefaultInstance();
    }

    private static PendingIntent getPollIntent() {
        Intent intent = new Intent(sInstance, ConnectionCheckReceiver.class);
        // The fixed request code and intent let stopPollService rebuild this same PendingIntent to
        // cancel it; FLAG_UPDATE_CURRENT reuses it instead of making a new one.
        return PendingIntent.getBroadcast(sInstance, Constants.CONNECTION_CHECK_RECEIVER_RC, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Sets the first connection check alarm; ConnectionCheckReceiver sets each next one. */
    private static void startPollService() {
        AlarmManager alarmManager = (AlarmManager) sInstance.getSystemService(ALARM_SERVICE);
        // Wall clock time plus the interval, since RTC_WAKEUP measures in wall clock time and
        // wakes the device.
        long at = System.currentTimeMillis() + Constants.PERIODIC_CONNECTION_CHECK_INTERVAL;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, getPollIntent());
        } else {
            // From Android M on, this call lets the alarm fire even while the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, getPollIntent());
        }
    }

    public static void stopPollService() {
        VPLog.getInstance().logDefault(TAG, "Stopping poll service");
        PendingIntent pendingIntent = getPollIntent();
        ((AlarmManager) sInstance.getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
        // Cancels the alarm and then the PendingIntent itself.
        pendingIntent.cancel();
    }

    /** A FUNC key held past the long click time vibrates and runs a connection check. */
    public void handleFuncKeyEvent(boolean isKeyDown) {
        // Every key event drops a pending long click: down at 0 ms and up at 600 ms runs nothing,
        // while holding past 1000 ms runs the check.
        mFuncKeyHandler.removeCallbacks(mFuncKeyLongClick);
        if (isKeyDown) {
            mFuncKeyHandler.postDelayed(mFuncKeyLongClick, FUNC_KEY_LONG_CLICK_MILLIS);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public DisplayImageOptions getDefaultDisplayImageOption_User() {
        return mDisplayImageOptionUser;
    }

    public DisplayImageOptions getDefaultDisplayImageOption_Channel() {
        return mDisplayImageOptionChannel;
    }

    public boolean isAppInForeground() {
        return mIsAppInForeground;
    }

    public void setAppInForeground(boolean isAppInForeground) {
        mIsAppInForeground = isAppInForeground;
        // The time is stored on each change, both on entering and on leaving the foreground.
        Remember.putLong(Constants.LAST_FOREGROUND_TIME, System.currentTimeMillis());
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }

    public void setIsScreenOn(boolean isScreenOn) {
        mIsScreenOn = isScreenOn;
    }

    public int getConnectedBT() {
        return mConnectedBT;
    }

    public void setConnectedBT(int connectedBT) {
        mConnectedBT = connectedBT;
    }
}
