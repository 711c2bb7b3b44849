// Stand-in for the Flic button SDK's FlicBroadcastReceiver: turns button broadcasts into callbacks.
package io.flic.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FlicBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (FlicManager.appName == null) {
            onRequestAppCredentials(context);
        }
        FlicButton button = new FlicButton(intent.getStringExtra("button_id"));
        String value = intent.getStringExtra("value");
        if ("removed".equals(intent.getStringExtra("type"))) {
            onButtonRemoved(context, button);
        } else if (value != null) {
            onButtonUpOrDown(context, button, intent.getBooleanExtra("was_queued", false),
                    intent.getIntExtra("time_diff", 0), value.equals("up"), value.equals("down"));
        }
    }

    protected abstract void onRequestAppCredentials(Context context);

    public abstract void onButtonUpOrDown(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown);

    public abstract void onButtonRemoved(Context context, FlicButton button);
}
