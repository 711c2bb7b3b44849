package com.garderio.voiceping;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android under Robolectric, and no more: the Application comes from the
 * manifest, the launcher activity is started, and the services and activities that the app asks
 * for are started, alarms fire when they are due, as Android would do it.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private TextToSpeech speech;
    /** Started intents, and screens, that asked for a result. */
    private final Map<Object, Boolean> forResult = new IdentityHashMap<>(), resultTo = new IdentityHashMap<>();
    /** What the app's AudioTracks were given to play, as PCM. */
    public final ByteArrayOutputStream speaker = new ByteArrayOutputStream();

    public AppHost() {
        AutoCreateOnBind.host = this;
        ShadowAlarmManager.setAutoSchedule(true);
        // the device's media player: every sound and voice file plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // shared storage is mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));
        // the speech engine speaks the device's language
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    /** The microphone hears a sine tone of the given pitch; AudioRecord reads it at its real rate, as from a device. */
    public void microphone(double hz) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            final long start = System.nanoTime();
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                int rate = record.getSampleRate();
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / rate));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                long wait = start + sample * 1_000_000_000L / rate - System.nanoTime();
                if (wait > 0) LockSupport.parkNanos(wait);
                return size;
            }
        });
    }

    /** Starts the manifest's launcher activity and runs until the app is idle. */
    public Activity launch() {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    /** Runs the main looper and serves the app's requests until nothing is left to do. */
    public void run() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                stopService(intent);
            }
            for (ActivityController<? extends Activity> screen : screens.toArray(new ActivityController[0])) {
                while ((intent = shadowOf(screen.get()).getNextStartedActivity()) != null) {
                    startActivity(intent);
                    busy = true;
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                busy = true;
            }
            busy |= closeFinished() | fireWallClockAlarms() | startSpeechEngine();
        }
    }

    /** The speech engine binds and reports success to the newest TextToSpeech the app made. */
    private boolean startSpeechEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == speech) return false;
        speech = tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return true;
    }

    /** Wall-clock (RTC) alarms fall due by the app's clock, which here is the real one. */
    private boolean fireWallClockAlarms() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.type > AlarmManager.RTC || a.operation == null || a.triggerAtTime > System.currentTimeMillis()) continue;
            alarms.cancel(a.operation);
            try {
                a.operation.send();
            } catch (PendingIntent.CanceledException e) {
                continue;
            }
            fired = true;
        }
        return fired;
    }

    /** Lets the clock run for the given time, firing what falls due, as the app idles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        run();
    }

    /** Serves the app (whose network and worker threads run for real) until the condition holds. */
    public boolean await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            run();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        run();
        return condition.call();
    }

    /** Lets the given real time pass with the clock keeping pace, serving the app as it goes. */
    public void elapse(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) advance(20);
    }

    public void show(Intent intent) {
        startActivity(intent);
        run();
    }

    /** Turns the device: the current screen is made again from its saved state. */
    public Activity turn() {
        screens.peek().recreate();
        run();
        return current();
    }

    /** Presses back on the current screen. */
    public void back() {
        current().onBackPressed();
        run();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> cls = (Class<? extends Activity>) load(intent);
        if (cls == null) return;
        ShadowActivity.IntentForResult asked;
        while (!screens.isEmpty() && (asked = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            if (asked.requestCode >= 0) forResult.put(asked.intent, true);
        }
        if (!screens.isEmpty()) screens.peek().pause().stop();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
        if (forResult.remove(intent) != null) resultTo.put(screen.get(), true);
        // one task: a cleared task closes its screens; the root is the screen with none left below
        boolean root = true;
        for (ActivityController<? extends Activity> s : screens) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) s.get().finish();
            root &= s.get().isFinishing();
        }
        shadowOf(screen.get()).setIsTaskRoot(root);
        screens.push(screen);
        screen.setup();
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> screen : screens.toArray(new ActivityController[0])) {
            if (screen.get().isFinishing()) {
                boolean top = screen == screens.peek();
                screens.remove(screen);
                if (top) screen.pause().stop();
                screen.destroy();
                if (top && !screens.isEmpty()) {
                    // as Android does, the screen that asked for a result gets it before it resumes
                    screens.peek().restart().start();
                    Activity done = screen.get();
                    if (resultTo.remove(done) != null)
                        shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    screens.peek().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = create(intent);
        if (controller != null) controller.withIntent(intent).startCommand(0, services.size());
    }

    /** The app's service, created if it is not running yet; a bind to it connects to its binder. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> create(Intent intent) {
        Class<? extends Service> cls = (Class<? extends Service>) load(intent);
        if (cls == null) return null;
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
            try {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), controller.get().onBind(intent));
            } catch (UnsupportedOperationException e) {
                // a service that is only ever started refuses to bind
            }
            listServices();
        }
        return controller;
    }

    /** As Android does, a bind with BIND_AUTO_CREATE creates the service first (JobTest's @Config names this shadow). */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class AutoCreateOnBind extends ShadowContextImpl {
        static AppHost host;

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            if (host != null && (flags & Context.BIND_AUTO_CREATE) != 0) host.create(service);
            return super.bindService(service, connection, flags);
        }
    }

    private void stopService(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(load(intent));
        if (controller != null) controller.destroy();
        listServices();
    }

    /** ActivityManager lists the app's running services. */
    private void listServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    /** Another app is installed: its package, its content provider and its receiver of the given actions. */
    public void install(String pkg, Class<? extends ContentProvider> provider, String authority, BroadcastReceiver receiver, String... actions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(provider, authority);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        app.registerReceiver(receiver, filter);
    }

    /** The device's network (Wi-Fi) goes down or comes back, and the system announces it. */
    public void network(boolean up) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run();
    }

    /** The user allows what the current screen asked for in the permission dialog. */
    public void allowPermissions() {
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        run();
    }

    /** Bluetooth is switched on (if it is off), and the system announces it. */
    private BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            run();
        }
        return adapter;
    }

    private int devices;

    private BluetoothDevice bluetoothDevice(BluetoothAdapter adapter, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:00:00:00:00:%02X", ++devices));
        shadowOf(device).setName(name);
        return device;
    }

    /** A Bluetooth headset of the given name connects: the system's headset profile lists it and announces it. */
    public BluetoothDevice bluetoothHeadset(String name) {
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = bluetoothDevice(adapter, name);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        run();
        return device;
    }

    /** A Bluetooth LE device of the given name, serving the given GATT service, advertises to the app's scans and connects. */
    public BluetoothDevice bleDevice(String name, BluetoothGattService service) {
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = bluetoothDevice(adapter, name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
        });
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) scan.onLeScan(device, -60, new byte[0]);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        run();
        return device;
    }

    /** The LE device notifies a new value of its characteristic to its GATT clients. */
    public void bleNotify(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte... value) {
        characteristic.setValue(value);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        run();
    }

    /** The app's own class that the intent names; null for another app's, which is not installed here. */
    private Class<?> load(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) return null;
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Closes every screen and service, as when the process ends. */
    public void shutdown() {
        while (!screens.isEmpty()) screens.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        listServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the current screen into a PNG file. */
    public File picture(String name) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
