/*
 * Plays short notification tones through one shared MediaPlayer held by a process-wide singleton.
 * The public entry points post work to a background thread, where playSound(int, listener) picks a
 * raw resource from the sound type, the user's tone settings and the current audio output. It then
 * takes transient audio focus, loads and prepares the resource, and starts it from the prepared
 * callback at a volume scaled from a user setting. Completion, error and failure paths release the
 * player and call the optional listener. Each new tone first releases the previous player, and
 * mIsTonePlayedToEnd tells the paging repeat whether the last tone finished.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.vp.VoiceProcessorState;

import java.io.IOException;

import static com.garderio.voiceping.helper.LogUtils.LOGI;

public class NotificationSoundPlayer {
    public static final String TAG = NotificationSoundPlayer.class.getSimpleName();

    /**
     * Created lazily by getInstance on first use; every caller then shares the one player and
     * focus state below.
     */
    private static NotificationSoundPlayer mInstance;
    private AudioManager mAudioManager;
    /**
     * At most one player exists at a time: playSound releases the current one before creating the
     * next, so a new tone cuts off any tone still playing. Null whenever nothing is loaded.
     */
    private MediaPlayer mMediaPlayer;
    private Context mContext;

    /**
     * Sound type codes accepted by playSound. Values with no case in its switch reach the default
     * branch, which plays nothing and only calls the listener.
     */
    public static final int SOUND_START_RECORDING = 0;
    public static final int SOUND_STOP_RECORDING = 1;
    public static final int SOUND_NEW_MESSAGE = 2;
    public static final int SOUND_ACK_ERROR = 3;
    public static final int SOUND_PAGING_ALERT = 4;
    public static final int SOUND_LIVE_MESSAGE_END = 5;
    public static final int SOUND_SPEAKER_MODE_CHANGED = 6;

    public static final int SOUND_STOP_RECORD_WARNING = 12;
    public static final int SOUND_SOS_SEND = 13;
    public static final int SOUND_SOS_RECEIVE = 14;
    public static final int SOUND_BLUETOOTH_PTT_PROBLEM = 7;
    public static final int SOUND_WEBSOCKET_CONNECTED = 9;

    private static final int MAX_VOLUME = 100;
    /**
     * Passed as allowSilentFile to getResSoundID; only matters on audio output 2, where true
     * selects resources named with a 500 ms silent part.
     */
    public static final boolean ALLOW_SILENT_FILE = true;
    public static final boolean NOT_ALLOW_SILENT_FILE = false;
    private Thread mPlayingThread;
    // Set once a tone has played to its end, so that only a paging alert that played repeats.
    private volatile boolean mIsTonePlayedToEnd;

    public static NotificationSoundPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationSoundPlayer();
        }
        return mInstance;
    }

    private NotificationSoundPlayer() {
        mContext = VoiceOverApplication.getInstance();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * Runs on the default background thread and attaches a listener that can re-post the same
     * type, which is how paging alerts loop. Any exception thrown while starting is caught and
     * dropped, so callers never see a failure.
     */
    public void playSound(final int type) {
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try{
                    playSound(type, new CustomOnCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Paging alerts repeat because each onComplete after a tone that
                            // played to its end posts the same sound again. The early exits that
                            // call onComplete without playing anything end the chain, and so does
                            // releasing the player before its completion callback fires, as
                            // stopSound does.
                            if (type == SOUND_PAGING_ALERT && mIsTonePlayedToEnd)
                                playSound(SOUND_PAGING_ALERT);
                        }
                    });
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Same background dispatch as playSound(int), but with no listener, so even a paging alert
     * plays a single time.
     */
    public void playSoundOnce(final int type) {
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    playSound(type, null);
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * Contract: every exit path calls customOnCompleteListener when it is non-null, whether the
     * tone was skipped, denied focus, failed to load, errored or finished. A null listener is
     * allowed on all of them. The exception is a player released by stopSound or a newer playSound
     * before its callbacks arrive.
     */
    public void playSound(int type, @Nullable final CustomOnCompleteListener customOnCompleteListener) {

        try {
            // Cleared first so that any early exit or failure below, which calls onComplete
            // without playing, leaves it false and stops the paging repeat.
            mIsTonePlayedToEnd = false;

            // Bluetooth connection state 3: no tone is played
            if(VoiceOverApplication.getInstance().getConnectedBT() == Constants.BLUETOOTH_DEVICE_DELKING_PTT){

                if (customOnCompleteListener != null) {
                    customOnCompleteListener.onComplete();
                }
                return;
            }

            // Read once and reused by the switch for per-output resource and stream choices;
            // getResSoundID reads the output again on its own.
            int audiooutput = Utils.getAudioOutput();
            LOGI(TAG, "NotificationSoundPlayer playNotificationSound audioOutput: " +
                    Utils.getAudioOutputName(audiooutput));

            // Default stream; only ACK and Bluetooth PTT problem tones override it, to
            // STREAM_MUSIC on output 2.
            int streamtype = Player.getStreamType();
            int toneResId = 0;
            int toneId = 0;

            switch (type) {
                case SOUND_START_RECORDING:
                    // When this check is true the user's start tone setting is ignored and id 16
                    // is used, which both resource tables map to a fixed tone; 16 is never the
                    // silent id, so this path always plays.
                    if (VoiceProcessorState.getInstance().isBluetoothHeadsetConnectedForRecording()) {
                        toneId = 16;
                    } else {
                        toneId = UserDataHelper.getStartRecordingSound();
                    }
                    // tone id 15 means no sound
                    if (toneId == 15) {
                        if (customOnCompleteListener != null) {
                            customOnCompleteListener.onComplete();
                        }
                        return;
                    }
                    // Allows the silent-padded variant, unlike the stop-recording tone below,
                    // which passes NOT_ALLOW_SILENT_FILE.
                    toneResId = getResSoundID(toneId, SOUND_START_RECORDING, ALLOW_SILENT_FILE);

                    break;

                case SOUND_STOP_RECORDING:
                    toneId = UserDataHelper.getStopRecordingSound();

                    if (toneId == 15) {
                        if (customOnCompleteListener != null) {
                            customOnCompleteListener.onComplete();
                        }
                        return;
                    }
                    toneResId = getResSoundID(toneId, SOUND_STOP_RECORDING, NOT_ALLOW_SILENT_FILE);
                    break;

                case SOUND_NEW_MESSAGE:
                    toneId = UserDataHelper.getIncomingSound();
                    if (toneId == 15) {
                        if (customOnCompleteListener != null) {
                            customOnCompleteListener.onComplete();
                        }
                        return;
                    }
                    toneResId = getResSoundID(toneId, SOUND_NEW_MESSAGE, ALLOW_SILENT_FILE);
                    break;

                case SOUND_ACK_ERROR:
                case SOUND_BLUETOOTH_PTT_PROBLEM:
                    // Fixed resource shared by both cases, so it does not depend on any tone
                    // setting.
                    toneResId = R.raw.sound_sent_time_out_plus_6db;
                    if (audiooutput == 2) {
                        streamtype = AudioManager.STREAM_MUSIC;
                    }
                    break;

                case SOUND_PAGING_ALERT:
                    // Paging tone values 0, 1 and 2 pick fixed resources, and 0 also varies with
                    // output 1. Any other value is treated as an ordinary tone id and resolved as
                    // a new-message tone.
                    int pagingTone = UserDataHelper.getPagingTone();
                    if (pagingTone == 1) {
                        toneResId = R.raw.constant_page;
                    } else if (pagingTone == 2) {
                        toneResId = R.raw.light_page;
                    } else if (pagingTone == 0) {
                        if (audiooutput == 1) {
                            toneResId = R.raw.normal_page_min_18db;
                        } else {
                            toneResId = R.raw.normal_page;
                        }
                    } else {
                        // Passing SOUND_NEW_MESSAGE means an id with no table entry falls back to
                        // the new-message default rather than the low beep. Example: pagingTone 20
                        // on a normal output returns sound_opt_new_message_vol_x3.
                        toneResId = getResSoundID(pagingTone, SOUND_NEW_MESSAGE, ALLOW_SILENT_FILE);
                    }
                    break;

                case SOUND_LIVE_MESSAGE_END:
                    // Outputs 1 and 2 both use the variant without a silent part; every other
                    // output gets the plain thumb flick.
                    if (audiooutput == 1 ||
                            audiooutput == 2) {
                        toneResId = R.raw.sound_opt_thumb_flick_bluetooth_no_silent;
                    } else {
                        toneResId = R.raw.sound_opt_thumb_flick;
                    }
                    break;

                case SOUND_SPEAKER_MODE_CHANGED:
                    // Fixed id 11 rather than a user setting. Because NOT_ALLOW_SILENT_FILE is
                    // passed, output 2 uses the boosted table without silent padding.
                    toneResId = getResSoundID(11, SOUND_SPEAKER_MODE_CHANGED, NOT_ALLOW_SILENT_FILE);
                    break;

                case SOUND_STOP_RECORD_WARNING:
                    // Reuses tone id 9 typed as a stop-recording sound, so on both tables it
                    // resolves to a stop-recording resource.
                    toneResId = getResSoundID(9, SOUND_STOP_RECORDING, NOT_ALLOW_SILENT_FILE);
                    break;

                case SOUND_SOS_SEND:
                    toneResId = R.raw.engine;
                    break;

                case SOUND_SOS_RECEIVE:
                    if(audiooutput == 2){
                        toneResId = R.raw.sos_receive_plus_6db;
                    }
                    else if(audiooutput == 1){
                        toneResId = R.raw.sos_receive_min_6db;
                    }else{
                        toneResId = R.raw.sos_receive;
                    }
                    break;

                case SOUND_WEBSOCKET_CONNECTED:
                    toneResId = R.raw.sound_opt_two_beeps;
                    break;

                // Unknown types play nothing; the listener is still called so a waiting caller is
                // not left hanging.
                default:
                    if (customOnCompleteListener != null) {
                        customOnCompleteListener.onComplete();
                    }
                    return;
            }

            // Releases any previous player and abandons its focus before the new request, so only
            // one tone is ever held.
            releaseMediaPlayer();

            mMediaPlayer = new MediaPlayer();

            LOGI(TAG, "NotificationSoundPlayer playNotificationSound streamtype: " + streamtype);

            // Set before the data source is loaded so the tone is routed to the chosen stream.
            mMediaPlayer.setAudioStreamType(streamtype);

            // Requests transient focus with no change listener, matching the null passed to
            // abandonAudioFocus in releaseMediaPlayer. If focus is denied, nothing is played and
            // the listener is told the tone is done.
            int result = mAudioManager.requestAudioFocus(null, streamtype, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VPLog.getInstance().logDefault(TAG, "Tone NOT Played. Audio focus failed. " +
                        "Result:" + result + " Tone:" + VoiceOverApplication.getContext().getResources().getResourceEntryName(toneResId));

                if (customOnCompleteListener != null) {
                    customOnCompleteListener.onComplete();
                }
                return;
            } else {
                LOGI(TAG, "Audio focus success");
                try {
                    // Raw resources are read through a descriptor with an offset and length into
                    // the package file, so all three values are passed to setDataSource. The
                    // descriptor can be closed once the player has them.
                    AssetFileDescriptor descriptor = mContext.getResources().openRawResourceFd(toneResId);
                    mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                } catch (IOException e) {
                    Utils.notifyException(e, "NotificationSoundPlayer playNotificationSound set data source IOException: " + e.toString() + " with message: " + e.getMessage());
                    e.printStackTrace();
                    LOGI(TAG, "set data source failed: IOException: " + e.toString());
                    if (customOnCompleteListener != null) {
                        customOnCompleteListener.onComplete();
                    }
                    return;
                } catch (Exception e) {
                    Utils.notifyException(e, "NotificationSoundPlayer playNotificationSound set data source Exception: " + e.toString() + " with message: " + e.getMessage());
                    e.printStackTrace();
                    LOGI(TAG, "set data source failed: Exception: " + e.toString());
                    if (customOnCompleteListener != null) {
                        customOnCompleteListener.onComplete();
                    }
                    return;
                }

                // toneResId is reassigned in the switch, so a final copy is needed to use it
                // inside the anonymous listeners below.
                final int finalToneResId = toneResId;

                // Completion is the only path that sets mIsTonePlayedToEnd, and it does so before
                // the listener runs, so a paging listener sees true and re-posts. The player is
                // released first, so a re-posted tone starts with no player held.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        releaseMediaPlayer();
                        mIsTonePlayedToEnd = true;
                        if (customOnCompleteListener != null) {
                            customOnCompleteListener.onComplete();
                        }
                        VPLog.getInstance().logDefault(TAG, "Play tone:" + VoiceOverApplication.getContext().getResources().getResourceEntryName(finalToneResId) + " completed.");
                    }
                });

                // On error, the player is released and the listener is called without setting
                // mIsTonePlayedToEnd, so a paging loop stops here.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        releaseMediaPlayer();
                        if (customOnCompleteListener != null) {
                            customOnCompleteListener.onComplete();
                        }
                        VPLog.getInstance().logDefault(TAG, "Play tone:" + VoiceOverApplication.getContext().getResources().getResourceEntryName(finalToneResId) + " error. what:" + what + " extra:" + extra);
                        Utils.showDebugToast(VoiceOverApplication.getContext(), "Play tone error:" + VoiceOverApplication.getContext().getResources().getResourceEntryName(finalToneResId) + " what:" + what + " extra:" + extra);
                        return false;
                    }
                });

                final int finalStreamtype = streamtype;
                // Playback starts here, not right after prepare(), so the volume is applied to a
                // ready player each time.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // The stored level becomes a percentage and then a gain on a log
                            // curve: gain = 1 − log(100 − pct) / log(100). Level 0 gives 25% and 1
                            // − log 75 / log 100 ≈ 0.0625. Level 1 gives 50% and about 0.15. Level
                            // 2 gives 75% and about 0.30. The same gain is used for both channels.
                            int volume = UserDataHelper.getToneNotificationVolumeLevel();
                            volume = (volume + 1) * 25; // convert to % multiples of 25
                            float volumePercentage = (float)(1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME))); // algorithm to adjust volume
                            mp.setVolume(volumePercentage, volumePercentage);
                            mp.seekTo(0);
                            mp.start();

                            int deviceVolume = mAudioManager.getStreamVolume(finalStreamtype);
                            VPLog.getInstance().logDefault(TAG, "Play tone:" + VoiceOverApplication.getContext().getResources().getResourceEntryName(finalToneResId) + " prepared." + " mp%:" + volume + " deviceVolume:" + deviceVolume + " maxDeviceVolume:" + mAudioManager.getStreamMaxVolume(finalStreamtype));
                        } catch (Exception e){
                            // Both branches log and report the same way and differ only in the
                            // label used. Either way, the player is then released and the listener
                            // called so callers are not left waiting.
                            if (e instanceof IllegalStateException){
                                LogUtils.LOGE("NotificationPlayer", "IllegalStateException: " + e.toString());
                                VPLog.getInstance().logDefault("NotificationPlayerCrash",System.currentTimeMillis(),"IllegalStateException: " + e.toString());
                                Utils.notifyException(e, "NotificationSoundPlayer mOnPreparedListener IllegalStateException: " + e.toString() + " with message: " + e.getMessage());
                            }else {
                                LogUtils.LOGE("NotificationPlayer", "Exception: " + e.toString());
                                VPLog.getInstance().logDefault("NotificationPlayerCrash",System.currentTimeMillis(),"Exception: "+e.toString());
                                Utils.notifyException(e, "NotificationSoundPlayer mOnPreparedListener Exception: " + e.toString() + " with message: " + e.getMessage());
                            }
                            releaseMediaPlayer();
                            if (customOnCompleteListener != null) {
                                customOnCompleteListener.onComplete();
                            }
                        }
                    }
                });

                // Synchronous prepare: a load failure throws into the outer catch below, which
                // releases the player and calls the listener.
                mMediaPlayer.prepare();

            }
        } catch (Exception e) {
            // Catches anything thrown above that was not handled in place, including prepare()
            // failures, and releases the player before notifying the listener.
            Utils.notifyException(e, "NotificationSoundPlayer playNotificationSound Exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
            LOGI(TAG, "Exception: " + e.toString());
            releaseMediaPlayer();
            if (customOnCompleteListener != null) {
                customOnCompleteListener.onComplete();
            }
        }

    }

    /**
     * Only releases the player and focus; the singleton instance itself stays in place.
     */
    public void destroy() {
        releaseMediaPlayer();
    }

    /**
     * stop() can throw when the player is in a state that does not allow it; that is logged and
     * ignored, and release still runs. A player released here never delivers its completion
     * callback, so a paging repeat ends.
     */
    public void stopSound() {

        VPLog.getInstance().logDefault(TAG,"stopping sound");

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        }catch (Exception e){
            VPLog.getInstance().logDefault(TAG,"Caught exception: "+e.getMessage());
        }

        releaseMediaPlayer();
    }

    /**
     * Safe to call repeatedly: the player is released, nulled and focus abandoned only when one
     * exists, so a second call skips all three. Exceptions are reported, not thrown, which lets
     * the callbacks and catch blocks above call it freely.
     */
    public void releaseMediaPlayer() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                mAudioManager.abandonAudioFocus(null);
            }

        } catch (Exception e) {
            Utils.notifyException(e, "NotificationSoundPlayer releaseMediaPlayer Exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }

        if(mPlayingThread != null){
            mPlayingThread.interrupt();
            mPlayingThread = null;
        }
    }

    /**
     * Chooses among the three lookup tables. On audio output 2, allowSilentFile picks the table
     * with silent-padded resources or the one without. Every other output uses the normal table
     * and ignores allowSilentFile.
     */
    private int getResSoundID(int type, int soundType, boolean allowSilentFile) {
        // audio output 2 uses the boosted tones
        if (Utils.getAudioOutput() == 2) {

            return allowSilentFile ? getBoostedAndAdditionalSilentSoundId(type, soundType) : getBoostedSoundId(type, soundType);

        } else {
            return getSoundId_Normal(type, soundType);
        }
    }

    /**
     * Returns the constant name for the first seven types; any other value gives "UNKNOWN: "
     * followed by the number.
     */
    public String getTypeName(int type) {
        switch (type) {
            case SOUND_START_RECORDING:
                return "SOUND_START_RECORDING";
            case SOUND_STOP_RECORDING:
                return "SOUND_STOP_RECORDING";
            case SOUND_NEW_MESSAGE:
                return "SOUND_NEW_MESSAGE";
            case SOUND_ACK_ERROR:
                return "SOUND_ACK_ERROR";
            case SOUND_PAGING_ALERT:
                return "SOUND_PAGING_ALERT";
            case SOUND_LIVE_MESSAGE_END:
                return "SOUND_LIVE_MESSAGE_END";
            case SOUND_SPEAKER_MODE_CHANGED:
                return "SOUND_SPEAKER_MODE_CHANGED";
            default:
                return "UNKNOWN: " + type;
        }
    }

    // type is the tone id from the settings, soundType the kind of notification
    private int getSoundId_Normal(int type, int soundType) {
        // Default is the new-message tone, kept by id 3 and by unlisted ids for new-message
        // sounds. Unlisted ids, including 15 and anything above 16, reach the inner switch.
        // Example: (20, SOUND_STOP_RECORDING) returns beep_poo_low, while (20, SOUND_NEW_MESSAGE)
        // keeps the default.
        int notificationToneResID = R.raw.sound_opt_new_message_vol_x3;
        //noinspection ResourceType
        switch (type) {
            case 0:  notificationToneResID = (R.raw.sound_opt_concise_bell); break;
            case 1:  notificationToneResID = (R.raw.sound_opt_dot_dot);      break;
            case 2:  notificationToneResID = (R.raw.sound_opt_loaded);       break;
            case 3:  break;
            case 4:  notificationToneResID = (R.raw.sound_opt_rattle);       break;
            case 5:  notificationToneResID = (R.raw.sound_opt_show_stopper); break;
            case 6:  notificationToneResID = (R.raw.sound_opt_springy);      break;
            case 7:  notificationToneResID = (R.raw.nextel_chirp_louder);    break;
            case 8:  notificationToneResID = (R.raw.sound_opt_start_recording_3db);   break;
            case 9:  notificationToneResID = (R.raw.sound_opt_stop_recording_plus_7p5_db);    break;
            case 10: notificationToneResID = (R.raw.sound_opt_thumb_flick);  break;
            case 11: notificationToneResID = (R.raw.sound_opt_tingle_beep);  break;
            case 12: notificationToneResID = (R.raw.sound_opt_tweet);        break;
            case 13: notificationToneResID = (R.raw.sound_opt_two_beeps);    break;
            case 14: notificationToneResID = (R.raw.sound_opt_typewriter);   break;

            case 16: notificationToneResID = (R.raw.nextel_chirp_louder);    break;

            // Unlisted ids resolve by the kind of sound: new-message keeps the default, and every
            // other kind gets the low beep.
            default:
                switch (soundType) {
                    case SOUND_NEW_MESSAGE:     break;
                    default:                    notificationToneResID = (R.raw.beep_poo_low);         break;
                }
                break;
        }
        return notificationToneResID;
    }

    private int getBoostedSoundId(int type, int soundType) {
        // Same id-to-tone mapping as the normal table, using resources without silent padding. Id
        // 8 has no entry here, so it goes to the soundType fallback: start-recording gets the
        // start tone, new-message keeps the default, and others get the stop-recording tone.
        int boostedToneResId = R.raw.sound_opt_new_message_vol_x3_bluetooth_no_silent;
        //noinspection ResourceType
        switch (type) {
            case 0:
                LOGI(TAG, "concise bell test");
                boostedToneResId = (R.raw.sound_opt_concise_bell_bluetooth_no_silent);
                break;
            case 1:     boostedToneResId = (R.raw.sound_opt_dot_dot_bluetooth_no_silent);     break;
            case 2:     boostedToneResId = (R.raw.sound_opt_loaded_bluetooth_no_silent);      break;
            case 3:     break;
            case 4:     boostedToneResId = (R.raw.sound_opt_rattle_bluetooth_no_silent);      break;
            case 5:     boostedToneResId = (R.raw.sound_opt_show_stopper_bluetooth_no_silent);break;
            case 6:     boostedToneResId = (R.raw.sound_opt_springy_bluetooth_no_silent);     break;
            case 7:     boostedToneResId = (R.raw.nextel_chirp_louder);                       break;
            case 9:     boostedToneResId = (R.raw.sound_opt_stop_recording_500ms_silent_plus_6);   break;
            case 10:    boostedToneResId = (R.raw.sound_opt_thumb_flick_bluetooth_no_silent); break;
            case 11:    boostedToneResId = (R.raw.sound_opt_tingle_beep_bluetooth_no_silent); break;
            case 12:    boostedToneResId = (R.raw.sound_opt_tweet_bluetooth_no_silent);       break;
            case 13:    boostedToneResId = (R.raw.sound_opt_two_beeps_bluetooth_no_silent);   break;
            case 14:    boostedToneResId = (R.raw.sound_opt_typewriter_bluetooth_no_silent);  break;

            case 16:    boostedToneResId = (R.raw.nextel_chirp_louder);                       break;

            // Unlike the normal table, the fallback separates start- and stop-recording sounds
            // instead of using one shared beep.
            default:
                switch (soundType) {
                    case SOUND_START_RECORDING: boostedToneResId = (R.raw.sound_opt_start_recording_bluetooth_no_silent);   break;
                    case SOUND_NEW_MESSAGE:     break;
                    default:                    boostedToneResId = (R.raw.sound_opt_stop_recording_bluetooth_no_silent);    break;
                }
                break;
        }
        return boostedToneResId;
    }

    private int getBoostedAndAdditionalSilentSoundId(int type, int soundType) {
        // Mirrors getBoostedSoundId but returns the resources named with a 500 ms silent part.
        // Example: start-recording with id 8 on output 2 resolves through the fallback to
        // sound_opt_start_recording_500ms_silent.
        int boostedToneResId = R.raw.sound_opt_new_message_vol_x3_500ms_silent;
        //noinspection ResourceType
        switch (type) {
            case 0:
                LOGI(TAG, "concise bell test");
                boostedToneResId = (R.raw.sound_opt_concise_bell_500ms_silent);
                break;
            case 1:     boostedToneResId = (R.raw.sound_opt_dot_dot_500ms_silent);     break;
            case 2:     boostedToneResId = (R.raw.sound_opt_loaded_500ms_silent);      break;
            case 3:     break;
            case 4:     boostedToneResId = (R.raw.sound_opt_rattle_500ms_silent);      break;
            case 5:     boostedToneResId = (R.raw.sound_opt_show_stopper_500ms_silent);break;
            case 6:     boostedToneResId = (R.raw.sound_opt_springy_500ms_silent);     break;
            case 7:     boostedToneResId = (R.raw.nextel_chirp_500ms_silent_minus_6db);         break;
            case 9:     boostedToneResId = (R.raw.sound_opt_stop_recording_500ms_silent_plus_6);   break;
            case 10:    boostedToneResId = (R.raw.sound_opt_thumb_flick_500ms_silent); break;
            case 11:    boostedToneResId = (R.raw.sound_opt_tingle_beep_500ms_silent); break;
            case 12:    boostedToneResId = (R.raw.sound_opt_tweet_500ms_silent);       break;
            case 13:    boostedToneResId = (R.raw.sound_opt_two_beeps_500ms_silent);   break;
            case 14:    boostedToneResId = (R.raw.sound_opt_typewriter_500ms_silent);  break;

            case 16:    boostedToneResId = (R.raw.nextel_chirp_500ms_silent_minus_6db);         break;

            default:
                switch (soundType) {
                    case SOUND_START_RECORDING: boostedToneResId = (R.raw.sound_opt_start_recording_500ms_silent);   break;
                    case SOUND_NEW_MESSAGE:     break;
                    default:                    boostedToneResId = (R.raw.sound_opt_stop_recording_500ms_silent);    break;
                }
                break;
        }
        return boostedToneResId;
    }

    /**
     * The constructor already sets the manager, so this normally returns that same instance; the
     * lookup only reruns if the field is null.
     */
    public AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * Goes through playSound(int), so it runs on the background thread with the repeat listener.
     * For this type the listener never re-posts.
     */
    public void playIncomingMessageSound(){
        playSound(SOUND_NEW_MESSAGE);
    }

    /**
     * Called once per playSound attempt when the tone finishes, fails or is skipped. It can run on
     * the playback callback thread or the calling background thread.
     */
    public interface CustomOnCompleteListener {
        void onComplete();
    }


}
