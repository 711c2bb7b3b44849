// Stand-in for the Flic button SDK's FlicManager: needs the Flic app, and no button is ever grabbed here.
package io.flic.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class FlicManager {
    static final String FLIC_APP = "io.flic.app";
    private static final int GRAB_REQUEST = 0xf1c;
    private static FlicManager instance;
    static String appName;

    public static void setAppCredentials(String appId, String appSecret, String name) {
        appName = name;
    }

    public static void getInstance(Context context, FlicManagerInitializedCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(FLIC_APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FlicAppNotInstalledException();
        }
        if (instance == null) {
            instance = new FlicManager();
        }
        callback.onInitialized(instance);
    }

    public void initiateGrabButton(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(FLIC_APP);
        activity.startActivityForResult(intent, GRAB_REQUEST);
    }

    public FlicButton completeGrabButton(int requestCode, int resultCode, Intent data) {
        // No button link exists in this stand-in, so nothing is grabbed.
        return null;
    }
}
