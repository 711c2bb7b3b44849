/*
 * Posts a TestEvent of type RUN_TEST on the default EventBus each time a broadcast arrives; the
 * intent itself is ignored.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garderio.voiceping.event.TestEvent;

import de.greenrobot.event.EventBus;

public class TestEventReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 1005;
    @Override
    public void onReceive(Context context, Intent intent) {
        TestEvent testEvent = new TestEvent();
        // Subscribers see only the type field; no other data is set on the event.
        testEvent.mType = TestEvent.Type.RUN_TEST;
        EventBus.getDefault().post(testEvent);
    }
}
