/*
 * Drives the page alert. isPage recognises a page as a private message whose content is exactly
 * "*". handlePageMessage starts an alert round, and checkLastAlertMessageIfNeedToStopAlerting uses
 * the newest stored alert message to decide whether alerting should continue. A round schedules a
 * broadcast to PagingReceiver five seconds ahead, raises the alert stream's volume, refreshes the
 * notification, marks the user online, plays a sound and vibrates. The calls share the
 * mAlertJobIsRunning flag and the persisted "should_repeat_page_sound" and "paging_start_time"
 * values; stopAlerting clears the flag and the repeat value and stops the sound.
 */
package com.garderio.voiceping.vp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.garderio.voiceping.SplashActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.helper.VibrationHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.receiver.PagingReceiver;
import com.tumblr.remember.Remember;

/**
 * Singleton class used to manage page alert feature
 */
public class PageAlertProcessor {
    private static final String TAG = PageAlertProcessor.class.getSimpleName();
    private static PageAlertProcessor mInstance;
    // 5 minutes for the dealer-specific build, otherwise 1 hour
    private static long PAGE_ALERT_THRESHOLD = "us".contains("exampledealer") ? 300000L : 3600000L;
    /**
     * Fractions of the stream's maximum volume that the alert volume is raised to: 70% normally,
     * 100% while an ongoing page exists.
     */
    private static float VOLUME_INCREASE_PERCENT_70 = 0.7f;
    private static float VOLUME_INCREASE_PERCENT_100 = 1.0f;
    public static long ALERT_INTERVAL = 5000;
    public static int LED_ON_DURATION = 500;
    public static int LED_OFF_DURATION = 15000;
    /**
     * These fields are set from the application instance when the singleton is first built, so the
     * application must exist before the first getInstance call.
     */
    private Context mContext = VoiceOverApplication.getInstance();
    /**
     * Set by every handlePageMessage round and cleared only by stopAlerting; it gates repeated
     * starts, offline handling and the stop check.
     */
    private boolean mAlertJobIsRunning = false;
    private DBRecordAdapter mDBRecordAdapter = new DBRecordAdapter(mContext);
    private AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    public static PageAlertProcessor getInstance() {
        if (mInstance == null) {
            mInstance = new PageAlertProcessor();
        }
        return mInstance;
    }

    private PageAlertProcessor() {}

    /**
     * A page is a private-channel message with content type 1, content exactly "*", and a sender
     * id that differs from the receive channel id. A null message is never a page.
     */
    public static boolean isPage(Message message) {
        boolean isPageMessage;
        if (null != message) {
            isPageMessage = message.senderUserId != message.receiveChannelId
                    && message.channelType == ChannelType.Private_type.getType()
                    && message.contentType == 1
                    && null != message.content
                    && "*".equals(message.content);
        } else {
            isPageMessage = false;
        }
        return isPageMessage;
    }

    void handlePageMessage() {
        // A call while a job runs is ignored unless an ongoing page is flagged; in that case the
        // whole round runs again, this time at full volume.
        if (mAlertJobIsRunning && !UserDataHelper.ongoingPageExists()) {
            VPLog.getInstance().logDefault(TAG, "PageAlertProcessor handlePageMessage job has been scheduled alr");
        } else {
            VPLog.getInstance().logDefault(TAG, "PageAlertProcessor handlePageMessage start beep every 30s");
            mAlertJobIsRunning = true;
            AlarmManager processTimer = (AlarmManager) VoiceOverApplication.getContext().getSystemService(Context.ALARM_SERVICE);

            Intent mPagingReceiverIntent = new Intent(VoiceOverApplication.getContext(), PagingReceiver.class);
            // Request code 1004 with FLAG_UPDATE_CURRENT makes every round reuse the same
            // PendingIntent, so a new alarm replaces the pending one instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(VoiceOverApplication.getContext(),
                    1004, mPagingReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Stores the start time of this round in persistent storage.
            Remember.putLong("paging_start_time", System.currentTimeMillis());

            // Before Android M a plain RTC_WAKEUP alarm is used. From M on, setAlarmClock
            // schedules the same broadcast as an alarm clock, which the system lets fire during
            // Doze; its show intent opens SplashActivity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                processTimer.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000L, pendingIntent);
            } else {
                Intent openApp = new Intent(VoiceOverApplication.getContext(), SplashActivity.class);
                PendingIntent pendingIntentOpenApp = PendingIntent.getActivity(VoiceOverApplication.getContext(), 0, openApp, 0);
                final AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 5000L, pendingIntentOpenApp);
                processTimer.setAlarmClock(ac, pendingIntent);
            }

            int streamType = Utils.getStreamType();
            int currentVolume = mAudioManager.getStreamVolume(streamType);
            int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
            // Example: with a maximum of 15 the target is (int)(15 × 0.7) = 10, or 15 when an
            // ongoing page exists. A current volume of 7 is raised to 10, while 12 is left as it
            // is because volume is only raised, never lowered.
            int conditionVolume = (int) (maxVolume * VOLUME_INCREASE_PERCENT_70);
            if (UserDataHelper.ongoingPageExists()) {
                VPLog.getInstance().logDefault(TAG, "playing 100%");
                conditionVolume = (int) (maxVolume * VOLUME_INCREASE_PERCENT_100);
            } else {
                VPLog.getInstance().logDefault(TAG, "playing 70%");
            }

            VPLog.getInstance().logDefault(TAG, "Stream type: " + (streamType == AudioManager.STREAM_BLUETOOTH_SCO
                    ? "BLUETOOTH" : "MUSIC")
                    + " currentVol: " + currentVolume + " maxVol: " + maxVolume
                    + " conditionVol: " + conditionVolume);
            if (currentVolume < conditionVolume) {
                // Flag value 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel appears
                // while the volume changes.
                mAudioManager.setStreamVolume(streamType, conditionVolume, 1);
                VPLog.getInstance().logDefault(TAG, "Stream:" + streamType + " volume has been set to:" + conditionVolume);
            }
            NotificationHelper.getInstance().reloadNotification();
            UserDataHelper.setStatus(Status.Online.getType());
            NotificationSoundPlayer.getInstance().playSound(4);
            VibrationHelper.getInstance().vibrateForAlertMessage();
            // Persisted repeat flag, written last in the round; stopAlerting sets it back to
            // false.
            Remember.putBoolean("should_repeat_page_sound", true);
        }
    }

    /**
     * Starts alerting for pages found among offline messages, but only when no job is running and
     * an ongoing page is flagged. After handlePageMessage's own round, it plays the sound and
     * vibrates once more.
     */
    void handleAlertOfflineMessage() {
        if (!mAlertJobIsRunning) {
            VPLog.getInstance().logDefault(TAG, "PageAlertProcessor handleAlertOfflineMessage " +
                    "call handlePageMessage and play the first time");
            if (UserDataHelper.ongoingPageExists()) {
                handlePageMessage();
                notifyHavingAlertMessage("offlineMessage");
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "PageAlertProcessor handleAlertOfflineMessage " +
                    "job has been running alr");
        }
    }

    /**
     * Clears the running flag and the repeat flag and stops the sound; the PagingReceiver alarm
     * already scheduled is left in place.
     */
    public void stopAlerting() {
        mAlertJobIsRunning = false;
        Remember.putBoolean("should_repeat_page_sound", false);
        NotificationSoundPlayer.getInstance().stopSound();
    }

    /**
     * Clears the ongoing-page flag first and sets it again only when alerting continues, so
     * afterwards the flag is true exactly when this returns false. Returns true when no job runs
     * (nothing else happens), when no alert message is stored (alert stopped, notification
     * reloaded), or when the newest one is older than PAGE_ALERT_THRESHOLD. Example: a message
     * stored 2 minutes ago gives 120,000 ms, below the threshold, so alerting goes on.
     */
    public boolean checkLastAlertMessageIfNeedToStopAlerting() {
        boolean shouldStopAlerting = true;
        UserDataHelper.setOngoingPageExists(false);
        if (mAlertJobIsRunning) {
            RecordModel lastAlertMessage = mDBRecordAdapter.getLastAlertMessage();
            if (lastAlertMessage == null) {
                VPLog.getInstance().logDefault(TAG, "checkLastAlertMessageIfNeedToStopAlerting have no " +
                        "alert message -> stop alerting");
                stopAlerting();
                NotificationHelper.getInstance().reloadNotification();
            } else {
                long distance = System.currentTimeMillis() - lastAlertMessage.getTimestamp();
                if (distance > PAGE_ALERT_THRESHOLD) {
                    VPLog.getInstance().logDefault(TAG, "checkLastAlertMessageIfNeedToStopAlerting have " +
                            "alert message, distance > " + PAGE_ALERT_THRESHOLD + "ms -> stop alerting");
                    stopAlerting();
                } else {
                    VPLog.getInstance().logDefault(TAG, "checkLastAlertMessageIfNeedToStopAlerting have " +
                            "alert message, distance < " + PAGE_ALERT_THRESHOLD + "ms -> DO NOTHING");
                    shouldStopAlerting = false;
                    UserDataHelper.setOngoingPageExists(true);
                }
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "checkLastAlertMessageIfNeedToStopAlerting job are not running -> DO NOTHING");
        }
        return shouldStopAlerting;
    }

    /**
     * Plays the same sound id as handlePageMessage and vibrates, without touching volume, the
     * alarm or the running flag; the label is only logged.
     */
    public void notifyHavingAlertMessage(String alert) {
        VPLog.getInstance().logDefault(TAG, "alert type: " + alert);
        NotificationSoundPlayer.getInstance().playSound(4);
        VibrationHelper.getInstance().vibrateForAlertMessage();
    }
}
