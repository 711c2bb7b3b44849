/*
 * Turns a headset or media key release into a MediaButtonEvent and hands it to MediaButtonService
 * as wakeful work. onReceive first drops the broadcast when buttons are disabled with the screen
 * off, when the intent carries no KeyEvent, or when a connected Bluetooth headset is not marked
 * for recording. It then maps the key code through fromKeyCodeToAction and fills one part of the
 * event: an EarphoneEvent, a ChangePTTTargetEvent or a ReplayEvent. The event is serialised to
 * JSON with Gson and sent in an intent. The screen flag it reads is kept by ScreenStateReceiver.
 */
package com.garderio.voiceping.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.gson.Gson;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.EarphoneEvent;
import com.garderio.voiceping.event.MediaButtonEvent;
import com.garderio.voiceping.event.ReplayEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.services.MediaButtonService;
import com.garderio.voiceping.vp.VoiceProcessorState;

import static com.garderio.voiceping.helper.LogUtils.LOGD;

/**
 * Handle media button key events. Intercept the action and send the info to
 * the {@link com.garderio.voiceping.services.MediaButtonService} as wakeful work.
 */
public class MediaButtonReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = MediaButtonReceiver.class.getSimpleName();

    // actions
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_START_STOP_TALKING = 1;
    public static final int ACTION_NEXT_CHANNEL = 2;
    public static final int ACTION_PREV_CHANNEL = 3;
    /**
     * The start, stop and headset-specific codes are also passed into the EarphoneEvent
     * constructor, so these values double as the mode carried by that event.
     */
    public static final int ACTION_START_TALKING = 4;
    public static final int ACTION_STOP_TALKING = 5;
    public static final int ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC = 6;
    public static final int ACTION_REPLAY = 7;
    public static final int ACTION_START_STOP_TALKING_WIRED_HEADSET = 8;
    public static final int ACTION_START_STOP_TALKING_BLUETOOTH_HEADSET = 9;

    public static final long MIN_DISTANCE_FROM_START_TO_RECORDING = 3000;
    private static long mLastStartRecordingTimeStamp = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        LOGD("MediaButtonReceiver", "onReceive Media button!");
        // The whole broadcast, key-down and key-up alike, is dropped only when both hold: the user
        // setting forbids screen-off buttons and the application's screen flag is off.
        if (!UserDataHelper.isButtonWorksWithScreenOff() &&
                !VoiceOverApplication.getInstance().isScreenOn()) {
            LOGD("MediaButtonReceiver", "onReceive Button works with screen off false and screen is off -> DO NOTHING");
            return;
        }

        // A media button broadcast without the key event extra has nothing to map, so it is
        // ignored before any state is read.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        VoiceProcessorState vpState = VoiceProcessorState.getInstance();
        // A Bluetooth headset that is connected but not flagged for recording swallows every media
        // key here. With no Bluetooth headset connected, keys pass through.
        if (vpState.isBluetoothHeadsetConnected() && !vpState.isBluetoothHeadsetConnectedForRecording()) {
            LOGD("MediaButtonReceiver", "Bluetooth is in whitelist -> ignore");
            return;
        }

        VPLog.getInstance().logDefault("MediaButtonReceiver", "Media button action:" + event.getAction() + " key code:" + event.getKeyCode());
        // Only the release is acted on, so one press and release yields one event; ACTION_DOWN and
        // repeats are only logged.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Example: KEYCODE_HEADSETHOOK maps to 8, so the event gets new EarphoneEvent(8); an
            // unlisted key maps to 0.
            int action = fromKeyCodeToAction(event.getKeyCode());

            // The event starts empty and at most one of its parts is set by the switch below. For
            // ACTION_UNKNOWN it stays empty unless the check after the switch fills it.
            MediaButtonEvent mediaButtonEvent = new MediaButtonEvent();
            VPLog.getInstance().logDefault(TAG, "action is: " + action);
            switch (action) {
                case ACTION_UNKNOWN:
                    LOGD("MediaButtonReceiver", "Action unknown");
                    break;
                // Unlike the other talk actions, this case builds EarphoneEvent with its
                // no-argument constructor, so no action code is stored in it.
                case ACTION_START_STOP_TALKING:
                    LOGD("MediaButtonReceiver", "Action start/stop");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent());
                    break;
                case ACTION_START_TALKING:
                    LOGD("MediaButtonReceiver", "Action start talking");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_START_TALKING));
                    break;
                case ACTION_STOP_TALKING:
                    LOGD("MediaButtonReceiver", "Action stop talking");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_STOP_TALKING));
                    break;
                case ACTION_NEXT_CHANNEL:
                    LOGD("MediaButtonReceiver", "Action next");
                    mediaButtonEvent.setChangePTTTargetEvent(new ChangePTTTargetEvent(true));
                    break;

                case ACTION_PREV_CHANNEL:
                    LOGD("MediaButtonReceiver", "Action prev");
                    mediaButtonEvent.setChangePTTTargetEvent(new ChangePTTTargetEvent(false));
                    break;
                case ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC:
                    LOGD("MediaButtonReceiver", "Action start/stop only use phone mic");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC));
                    break;
                case ACTION_REPLAY:
                    LOGD("MediaButtonReceiver", "Action replay");
                    mediaButtonEvent.setReplayEvent(new ReplayEvent());
                    break;

                case ACTION_START_STOP_TALKING_WIRED_HEADSET:
                    LOGD("MediaButtonReceiver", "Action start stop talking with wired headset");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_START_STOP_TALKING_WIRED_HEADSET));
                    break;

                case ACTION_START_STOP_TALKING_BLUETOOTH_HEADSET:
                    LOGD("MediaButtonReceiver", "Action start stop talking with bluetooth headset");
                    mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_START_STOP_TALKING_BLUETOOTH_HEADSET));
                    break;
                default:
                    break;
            }

            // An unmapped key code counts as start talking while Utils.isDellkingDeviceConnected()
            // is true. Without that device, the unknown key still travels on as an empty event.
            if (Utils.isDellkingDeviceConnected() && action == ACTION_UNKNOWN) {
                mediaButtonEvent.setEarphoneEvent(new EarphoneEvent(ACTION_START_TALKING));
            }

            // This runs for every key release that reaches this point, including unknown keys, so
            // the service may receive an event with no part set.
            Intent serviceIntent = new Intent(context, MediaButtonService.class);
            // The event travels as a JSON string under the extra "MediaButtonEvent";
            // MediaButtonService must read the same key and deserialise the same class.
            serviceIntent.putExtra("MediaButtonEvent", new Gson().toJson(mediaButtonEvent));
            // sendWakefulWork from the CWAC wakeful library takes a wake lock before starting the
            // service, so the work runs even after onReceive returns with the screen off.
            WakefulIntentService.sendWakefulWork(context, serviceIntent);
        }
    }

    /**
     * Only seven key codes are recognised; every other code, including volume keys, returns
     * ACTION_UNKNOWN.
     */
    private int fromKeyCodeToAction(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return ACTION_START_STOP_TALKING_WIRED_HEADSET;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return ACTION_START_STOP_TALKING_BLUETOOTH_HEADSET;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return ACTION_NEXT_CHANNEL;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return ACTION_PREV_CHANNEL;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return ACTION_START_TALKING;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return ACTION_STOP_TALKING;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                return ACTION_START_STOP_TALKING_ONLY_USE_PHONE_MIC;
            default:
                return ACTION_UNKNOWN;
        }
    }

}
