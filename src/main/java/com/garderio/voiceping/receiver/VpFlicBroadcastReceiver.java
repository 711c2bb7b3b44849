/*
 * Turns Flic button events into the app's push-to-talk events. A press posts PRESSED and a release
 * posts RELEASED on the default EventBus, each first stamping the matching static timestamp on
 * CustomPttPhoneReceiver. Removing the button shows a toast and resets Flic state through Utils.
 */
package com.garderio.voiceping.receiver;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.PTTIntentEvent;

import de.greenrobot.event.EventBus;

import io.flic.lib.FlicBroadcastReceiver;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;

public class VpFlicBroadcastReceiver extends FlicBroadcastReceiver {

    static private final String TAG = VpFlicBroadcastReceiver.class.getSimpleName();

    @Override
    protected void onRequestAppCredentials(Context context) {

        //Credentials of Flic App

        String appId     = "YOUR_FLIC_APP_ID";
        String appSecret = "YOUR_FLIC_APP_SECRET";
        String appName   = "voiceping";

        // Called when the Flic library asks for app credentials, which are registered with
        // FlicManager together with the app name.
        FlicManager.setAppCredentials(appId, appSecret, appName);
    }

    /**
     * When the button is pressed, we will trigger a ptt recording
     */

    @Override
    public void onButtonUpOrDown(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
        // isDown is checked first, so if both flags were set only the press branch would run; with
        // neither set, nothing is posted.
        if (isDown){
            CustomPttPhoneReceiver.pttPressTimestamp = System.currentTimeMillis();
            VPLog.getInstance().logDefault(TAG, "Flic down. Ptt");
            EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.PRESSED));
        }else if(isUp){
            CustomPttPhoneReceiver.pttReleaseTimestamp = System.currentTimeMillis();
            VPLog.getInstance().logDefault(TAG, "Flic released. Ptt finishes");
            EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.RELEASED));
        }


    }

    @Override
    public void onButtonRemoved(Context context, FlicButton button) {

        Log.d(TAG, "flic is removed");
        Toast.makeText(context, "Flic Button was removed", Toast.LENGTH_SHORT).show();

        //Reset the Flic state
        Utils.resetFlic();

    }
}
