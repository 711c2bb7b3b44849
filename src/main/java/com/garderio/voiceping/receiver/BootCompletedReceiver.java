/*
 * On boot, sets a from_boot flag and launches this package's own launch intent if one exists. If a
 * user is stored and the app is still in use, it marks the status Online and starts
 * VoicePingServices. It then always opens SplashActivity, tries to launch a separate tap-to-talk
 * app, and finally starts a contact sync.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.SplashActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.VoicePingServices;
import com.tumblr.remember.Remember;

/**
 * Bootup receiver.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        VPLog.getInstance().logDefault(TAG, "Device boot complete. " + intent.getAction());

        Intent intentToOpenOtherApplication = Utils.getIntentToOpenOtherApplication(context, "com.garderio.voiceping");
        // Stored before any activity is started here, so the screens that open can read it.
        Remember.putBoolean("from_boot", true);
        if (intentToOpenOtherApplication !=  null) {
            context.startActivity(intentToOpenOtherApplication);
        }

        // Both a stored user and continued app use are needed. Otherwise the service stays
        // stopped, but the splash screen below still opens.
        if (UserDataHelper.getUser() != null && Utils.isUserUsingApp()) {
            VPLog.getInstance().logDefault(TAG, "activating service after boot");
            // The status is set to Online before the service starts.
            UserDataHelper.setStatus(Status.Online.getType());
            Intent voicePingService = new Intent(context, VoicePingServices.class);
            // The extra tells the service that this start comes from boot completion.
            voicePingService.putExtra(VoicePingServices.INTENT_KEY_START_FROM_BOOT_COMPLETED, true);
            context.startService(voicePingService);
        } else {
            VPLog.getInstance().logDefault(TAG, "NOT activating service after boot");
        }

        Intent openVoicePingApp = new Intent(context, SplashActivity.class);
        // The receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        openVoicePingApp. setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openVoicePingApp);

        Intent tapToTalk = Utils.getIntentToOpenOtherApplication(context, "com.github.fkloft.taptotalk");
        if (tapToTalk !=  null) {
            // The failure is caught and reported so the contact sync after this block still runs.
            try {
                context.startActivity(tapToTalk);
            } catch (Exception ex) {
                Utils.notifyException(ex, "BootCompletedReceiver onReceive Exception: " + ex.toString() + " with message: " + ex.getMessage());
                ex.printStackTrace();
                LogUtils.LOGE("BootComplete", "BootCompletedReceiver open tap to talk ex: " + ex.toString() + " | " + ex.getMessage());
            }
        } else {
            LogUtils.LOGE("BootComplete", "BootCompletedReceiver open tap to talk intent null");
        }
        // Runs on every boot, whichever service branch was taken.
        JobManager.getInstance().syncContacts();


    }
}
