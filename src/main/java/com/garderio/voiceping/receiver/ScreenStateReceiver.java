/*
 * Tracks screen on and off broadcasts in VoiceOverApplication's screen flag, which
 * MediaButtonReceiver reads to decide whether media keys work. With a user stored, a screen-on is
 * logged with a timestamp. A screen-off posts a ScreenOffEvent and, if the app is in the
 * background, marks the message activity to open first.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.ScreenOffEvent;
import com.garderio.voiceping.helper.UserDataHelper;

import de.greenrobot.event.EventBus;

import static com.garderio.voiceping.helper.LogUtils.LOGD;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenStateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LOGD(TAG, "foreground: " + VoiceOverApplication.getInstance().isAppInForeground());
        // The flag is set before logging, so the log line shows the updated value; other actions
        // change nothing.
        if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            VoiceOverApplication.getInstance().setIsScreenOn(true);
            VPLog.getInstance().logDefault(TAG, "Screen is ON " +
                    VoiceOverApplication.getInstance().isScreenOn());

            // The timestamped screen-on entry is written only while UserDataHelper holds a user.
            if (UserDataHelper.getUser() != null)
                VPLog.getInstance().logDefault("SCREEN-ON", System.currentTimeMillis(), "null");
        } else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            VoiceOverApplication.getInstance().setIsScreenOn(false);
            VPLog.getInstance().logDefault(TAG, "screen is OFF ");

            if (UserDataHelper.getUser() != null) {
                // Turning the screen off while the app is in the foreground leaves the
                // message-activity flag unchanged.
                if (!VoiceOverApplication.getInstance().isAppInForeground()) {
                    UserDataHelper.setMessageActivityAsFirst(true);
                }


                EventBus.getDefault().post(new ScreenOffEvent());
            }
        }
    }

}
