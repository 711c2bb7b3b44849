/*
 * Builds and posts the app's status notification and a separate signed-out notice from one lazily
 * created instance. Incoming messages enter mRecentUsers through updateRecentUser, and build turns
 * that list into an inbox-style body under the connection and user status. createNotification
 * either puts the registered service in the foreground with the notification or posts it through
 * the NotificationManager, and it marks the notification as shown. reloadNotification redraws only
 * while it is shown or set to stick. onNotificationDismissed hides it until something new arrives.
 * The list and the shown flag are touched only inside synchronized methods.
 */
package com.garderio.voiceping.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garderio.voiceping.R;
import com.garderio.voiceping.SplashActivity;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.ConnStatus;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.receiver.NotificationDismissedReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's status notification: connection and user status plus the latest incoming messages.
 * When the user wants it to stick it is ongoing and keeps the service in the foreground;
 * otherwise it can be swiped away and stays hidden until something new arrives.
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    private static final String CHANNEL_ID = "voice_status";
    /**
     * Fixed ids, so each post replaces the earlier notification of its kind. ID_STATUS is also the
     * request code of the delete intent.
     */
    private static final int ID_STATUS = 1001;
    private static final int ID_LOGOUT = 1002;
    /**
     * Cap on the recent-message lines kept and shown.
     */
    private static final int MAX_LINES = 5;

    private static NotificationHelper sInstance;

    /**
     * The application context, so the long-lived singleton holds no activity.
     */
    private final Context mContext = VoiceOverApplication.getContext();
    private final NotificationManager mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    /** Newest first. */
    private final List<RecentUserInfo> mRecentUsers = new ArrayList<>();
    /**
     * Stays null until updateService. While it is null, even a sticky notification is only posted,
     * not tied to a foreground service.
     */
    private Service mService;
    /**
     * Set by every createNotification and cleared when the user dismisses the notification.
     * reloadNotification checks it so that routine updates do not bring back a dismissed
     * notification.
     */
    private boolean mIsShown;

    /**
     * Synchronized, so two threads calling at once cannot create two instances and two channel
     * registrations.
     */
    public static synchronized NotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        return sInstance;
    }

    private NotificationHelper() {
        // Notification channels exist only from Android O. IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Who talked or wrote, and where. contentType 0 is voice, 1 is text (content holds the text).
     */
    public static class RecentUserInfo {
        final int userId;
        final String displayName;
        final long timestamp;
        final ChannelType channelType;
        final int channelId;
        final String channelName;
        final int contentType;
        final String content;

        public RecentUserInfo(int userId, String displayName, long timestamp, ChannelType channelType, int channelId,
                              String channelName, int contentType, String content) {
            this.userId = userId;
            this.displayName = displayName;
            this.timestamp = timestamp;
            this.channelType = channelType;
            this.channelId = channelId;
            this.channelName = channelName;
            this.contentType = contentType;
            this.content = content;
        }

        /**
         * The channel type must match first. Group entries then match by channel id whatever the
         * sender, so one read of channel 7 clears every line of channel 7; private entries match
         * by sender id.
         */
        boolean isSameTarget(int senderId, int channelId, int channelType) {
            if (channelType != this.channelType.getType()) return false;
            return channelType == ChannelType.Group_type.getType() ? channelId == this.channelId : senderId == userId;
        }

        String toLine(Context context) {
            // For example "Ann @ Sales: hi" for text in a channel, or "Ann: " plus the fixed
            // voice-message string for voice without a channel name.
            String who = channelName != null ? displayName + " @ " + channelName : displayName;
            return who + ": " + (contentType == 1 ? content : context.getString(R.string.notification_voice_message));
        }
    }

    /** The foreground service the sticky notification belongs to. */
    public synchronized void updateService(Service service) {
        mService = service;
        // The service is stored first so createNotification can call startForeground on it.
        if (UserDataHelper.needToStickNotification()) {
            createNotification(true);
        }
    }

    public synchronized void createNotification(boolean stick) {
        Notification notification = build(stick);
        // Sticky with a service goes foreground. Sticky without a service falls to the else branch
        // and is still ongoing, because build received stick.
        if (stick && mService != null) {
            mService.startForeground(ID_STATUS, notification);
        } else {
            if (mService != null) {
                // false leaves the notification posted while the service leaves the foreground;
                // the notify that follows replaces it under the same id.
                mService.stopForeground(false);
            }
            mManager.notify(ID_STATUS, notification);
        }
        mIsShown = true;
    }

    /** Shows the notification again, in its sticky form if so set. */
    public void refreshNotification() {
        createNotification(UserDataHelper.needToStickNotification());
    }

    /** Brings the notification up to date if it is showing. */
    public synchronized void reloadNotification() {
        // A dismissed, non-sticky notification stays hidden through connection and status changes;
        // a sticky one is always redrawn.
        if (mIsShown || UserDataHelper.needToStickNotification()) {
            refreshNotification();
        }
    }

    public void onConnectionChanged() {
        reloadNotification();
    }

    public void updateStatus() {
        reloadNotification();
    }

    /**
     * Refreshes even when hidden, so switching the setting moves the service in or out of the
     * foreground at once.
     */
    public void onNotificationStickChanged() {
        refreshNotification();
    }

    /** Started after boot: let the user see that the app is running. */
    public void onBootCompleted() {
        refreshNotification();
    }

    public synchronized void onNotificationDismissed() {
        VPLog.getInstance().logDefault(TAG, "Notification dismissed");
        mIsShown = false;
        // Clearing the list keeps dismissed messages from coming back with the next one.
        mRecentUsers.clear();
    }

    public synchronized void updateRecentUser(RecentUserInfo info) {
        // Removing the older entry first keeps at most one line per conversation. The new entry
        // then goes to index 0; with five lines and a new conversation, the sixth is added on top
        // and the oldest is dropped.
        deQueueLocked(info.userId, info.channelId, info.channelType.getType());
        mRecentUsers.add(0, info);
        while (mRecentUsers.size() > MAX_LINES) {
            mRecentUsers.remove(mRecentUsers.size() - 1);
        }
        // Unconditional, so a new message shows the notification again even after a dismissal.
        refreshNotification();
    }

    /** Drops the entry of a conversation that has been read. */
    public synchronized void deQueue(int senderId, int channelId, int channelType) {
        // Redraws only when a line was removed, and then only if the notification is shown or
        // sticky.
        if (deQueueLocked(senderId, channelId, channelType)) {
            reloadNotification();
        }
    }

    /**
     * The caller must hold the instance lock. Every matching entry is removed, not just the first.
     */
    private boolean deQueueLocked(int senderId, int channelId, int channelType) {
        boolean removed = false;
        for (Iterator<RecentUserInfo> it = mRecentUsers.iterator(); it.hasNext(); ) {
            if (it.next().isSameTarget(senderId, channelId, channelType)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public void showLogoutNotification() {
        // Its own id, so it does not replace the status notification. Auto-cancel removes it when
        // tapped.
        mManager.notify(ID_LOGOUT, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.mic)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notification_logged_out))
                .setContentIntent(openAppIntent())
                .setAutoCancel(true)
                .build());
    }

    public void hideLogoutNotification() {
        mManager.cancel(ID_LOGOUT);
    }

    private Notification build(boolean stick) {
        // Any connection state other than CONNECTED reads as connecting.
        String connection = mContext.getString(UserDataHelper.getConnectionStatus() == ConnStatus.CONNECTED.getType()
                ? R.string.connected : R.string.connecting);
        // Online is the default when the stored status matches no Status type. If more than one
        // matches, the last one wins.
        String status = Status.Online.name();
        for (Status s : Status.values()) {
            if (s.getType() == UserDataHelper.getStatus()) status = s.name();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.mic)
                .setContentTitle(mContext.getString(R.string.app_name) + " - " + status)
                .setContentText(connection)
                .setContentIntent(openAppIntent())
                .setDeleteIntent(PendingIntent.getBroadcast(mContext, ID_STATUS, new Intent(mContext, NotificationDismissedReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(stick)
                .setOnlyAlertOnce(true);
        // With messages, the newest line replaces the connection text, which moves to the summary.
        // The time and the count follow the list: five lines give number 5.
        if (!mRecentUsers.isEmpty()) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setSummaryText(connection);
            for (RecentUserInfo info : mRecentUsers) {
                style.addLine(info.toLine(mContext));
            }
            builder.setContentText(mRecentUsers.get(0).toLine(mContext))
                    .setWhen(mRecentUsers.get(0).timestamp)
                    .setNumber(mRecentUsers.size())
                    .setStyle(style);
        }
        return builder.build();
    }

    private PendingIntent openAppIntent() {
        // NEW_TASK is needed because the activity starts from outside any task.
        Intent intent = new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
