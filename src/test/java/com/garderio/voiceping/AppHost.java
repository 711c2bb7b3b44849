package com.garderio.voiceping;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

    public AppHost() {
        ShadowAlarmManager.setAutoSchedule(true);
        // the device's media player: every sound and voice file plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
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
            busy |= closeFinished();
        }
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

    public void show(Intent intent) {
        startActivity(intent);
        run();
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
        if (!screens.isEmpty()) screens.peek().pause().stop();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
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
                if (top && !screens.isEmpty()) screens.peek().restart().start().resume();
                closed = true;
            }
        }
        return closed;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<? extends Service> cls = (Class<? extends Service>) load(intent);
        if (cls == null) return;
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
                    controller.get().onBind(intent));
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    private void stopService(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(load(intent));
        if (controller != null) controller.destroy();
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
