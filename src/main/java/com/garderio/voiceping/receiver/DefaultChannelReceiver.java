/*
 * Posts a DefaultChannelEvent when its own action arrives, unless the user is typing, in the
 * camera or gallery, or on the profile screen. In that case the broadcast is only logged and
 * dropped.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.DefaultChannelEvent;

import de.greenrobot.event.EventBus;

public class DefaultChannelReceiver extends BroadcastReceiver {
    private static final String TAG = DefaultChannelReceiver.class.getSimpleName();
    public static final int REQUEST_CODE = 1002;

    public static final String INTENT_ACTION = "com.garderio.voiceping.receiver.DefaultChannelReceiver.INTENT_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
            // A skipped broadcast is not retried here; no new event comes until another broadcast
            // arrives.
            if (BaseActivity.isTyping() || BaseActivity.isInCameraOrGallery() || BaseActivity.isIsInProfile()){
                VPLog.getInstance().logDefault(TAG,"Cancel defaultchannel event since user is still in the middle of something");
                // if user is still in the middle of something (typing, profile, etc.) don't switch to this default channel
            }else{
                VPLog.getInstance().logDefault(TAG,"defaultchannel event is triggered");
                EventBus.getDefault().post(new DefaultChannelEvent());
            }

    }

    /**
     * The filter matches only INTENT_ACTION, whose string is prefixed with this class's full name.
     */
    public static IntentFilter getIntentFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION);
        return filter;
    }
}
