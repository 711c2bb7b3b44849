/*
 * Checks that a user signed up on the server after the first sync appears in the local user table
 * once the periodic alarm fires. The new user is created through the signup API with the group's
 * client id and secret. The last channel update time is then set just over an hour back, and host
 * time advances 15 minutes.
 */
package com.garderio.voiceping;

import android.content.Intent;

import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.helper.UserDataHelper;

import com.tumblr.remember.Remember;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ContactListAlarmJobTest extends JobTest {
    @Test
    public void contactSignedUpOnTheServerAppearsWhenTheAlarmFires() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        // Waiting for the first sync to finish means Erin can only arrive through a later sync.
        assertTrue(host.await(() -> Remember.getBoolean("finish_sync_contacts", false), 10000));
        Peer.post(server.getHttpUrl() + "/api/v2/signup", "client_id=" + UserDataHelper.getGroup().getClient_id()
                + "&client_secret=" + UserDataHelper.getGroup().getClient_secret()
                + "&username=erin@acme.test&password=p&confirmPassword=p&fullname=Erin+New&email=erin@acme.test&company=Acme+Logistics");
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        DBUserAdapter users = new DBUserAdapter(host.app);
        // the host's wall clock is the real one, so the hour since the last sync is dated back on it
        UserDataHelper.setLastChannelUpdatedTime(System.currentTimeMillis() - 60 * 60 * 1000 - 1);
        // Advancing 15 minutes lets the alarm fire while the last sync is already over an hour
        // old.
        host.advance(15 * 60 * 1000);
        assertTrue(host.await(() -> users.getUserbyUsername("erin@acme.test") != null, 10000));
    }
}
