// Stand-in for the Grid app's sign-in receiver: a login puts it in service with its user's info, a logout takes it out.
package com.motorola.ptt.authenticator;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AuthReceiver extends BroadcastReceiver {
    public static final String ACTION_LOGIN = "com.smartwalkie.ptt.AUTHENTICATION", ACTION_LOGOUT = "com.smartwalkie.idenptt.logout";
    private static final String DATA = "content://com.smartwalkie.idenptt.data/";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean login = ACTION_LOGIN.equals(intent.getAction());
        // state 0 is in service, 1 out of service; reason 2 is a logout
        ContentValues state = new ContentValues();
        state.put("state", login ? 0 : 1);
        state.put("out_of_service_reason", login ? 0 : 2);
        context.getContentResolver().insert(Uri.parse(DATA + "dispatch_state"), state);
        if (login) {
            ContentValues me = new ContentValues();
            me.put("ufmi", intent.getStringExtra("username"));
            me.put("is_connected", 1);
            context.getContentResolver().insert(Uri.parse(DATA + "myinfo"), me);
        }
    }
}
