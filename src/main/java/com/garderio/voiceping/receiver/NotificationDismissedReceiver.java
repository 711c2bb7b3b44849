/*
 * Tells the NotificationHelper singleton that a notification was dismissed; the intent's contents
 * are not read.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.helper.NotificationHelper;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.getInstance().onNotificationDismissed();
    }
}
