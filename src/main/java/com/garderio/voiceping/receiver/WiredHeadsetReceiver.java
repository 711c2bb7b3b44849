/*
 * Tracks wired headset plug events and mirrors them into VoiceProcessorState, where one flag says
 * whether a headset is plugged and another whether it can be used for recording. After either a
 * plug or an unplug, it tells the voice player to re-route output and posts PTTTargetUpdateEvent
 * so the PTT screen refreshes.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.PTTTargetUpdateEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

public class WiredHeadsetReceiver extends BroadcastReceiver {

    public static final String TAG ="WiredHeadsetReceiver";

    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_MIC = "microphone";
    public static final String EXTRA_NAME = "name";

    public static final int PLUGGED = 1;
    public static final int UNPLUGGED = 0;
    public static final int HAS_MIC = 1;
    public static final int NO_MIC = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogUtils.LOGI(TAG,"onReceive action: "+action);

        // Any other action is ignored apart from the log line above.
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // Missing extras default to 0, so an intent without "state" is handled as an unplug
            // and one without "microphone" as a headset with no mic.
            int state = intent.getIntExtra(EXTRA_STATE, 0);
            String name = intent.getStringExtra(EXTRA_NAME);
            int hasMic = intent.getIntExtra(EXTRA_MIC, 0);
            VPLog.getInstance().logDefault(TAG, "Headset plug: state: "+state+ " name: "+name+" has mic: "+hasMic);



            if (state == UNPLUGGED) {
                VoiceProcessorState.getInstance().setIsWiredHeadsetConnected(false);
                // Unplugging clears the recording flag too, so it does not stay set after the
                // headset is removed.
                VoiceProcessorState.getInstance().setIsWiredHeadsetConnectedForRecording(false);
            }else {
                VoiceProcessorState.getInstance().setIsWiredHeadsetConnected(true);

                if(hasMic == HAS_MIC){
                    VoiceProcessorState.getInstance().setIsWiredHeadsetConnectedForRecording(true);
                } else {
                    VoiceProcessorState.getInstance().setIsWiredHeadsetConnectedForRecording(false);
                }

                //we register ourselves as that headset will now be
                //considered the most recent media button receiver
                Utils.registerMediaButtonEventReceiver();
            }

            //Update the audio output
            VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().onSpeakerModeChanged();
            //Send the event to refresh PTT page
            EventBus.getDefault().post(new PTTTargetUpdateEvent());

        }


    }
}
