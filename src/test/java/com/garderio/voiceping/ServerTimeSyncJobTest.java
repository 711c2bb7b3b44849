/*
 * Starts with a stored server time offset of minus five minutes, which makes the main screen show
 * the clock warning. It then broadcasts a time change and expects the app to sync with the server
 * again, hide the warning and store an offset under two seconds.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.view.View;

import com.garderio.voiceping.helper.UserDataHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerTimeSyncJobTest extends JobTest {
    @Test
    public void settingTheClockSyncsWithTheServerAndClearsTheWarning() throws Exception {
        UserDataHelper.setServerTimeSyncValue(-300000);
        View warning = signIn("alice@acme.test", "alice-pass").findViewById(R.id.act_fav_tv_time_too_far);
        assertEquals(View.VISIBLE, warning.getVisibility());
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(host.await(() -> warning.getVisibility() == View.GONE, 10000));
        assertTrue(Math.abs(UserDataHelper.getServerTimeSyncValue()) < 2000);
    }
}
