package com.garderio.voiceping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garderio.voiceping.grid.GridAuthObserver;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.motorola.ptt.authenticator.AuthReceiver;
import com.smartwalkie.idenptt.data.DataProvider;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class GridJobTest extends JobTest {
    @Test
    public void signInProvisionsTheGridAppAndObserversSignItInAgainWhenRestricted() throws Exception {
        host.install(GridUtils.GRIDCONNECT_PACKAGE_NAME, DataProvider.class, "com.smartwalkie.idenptt.data", new AuthReceiver(),
                AuthReceiver.ACTION_LOGIN, AuthReceiver.ACTION_LOGOUT);
        signIn("dave@acme.test", "dave-pass");
        // sign-in provisions the user: the app keeps the Grid credentials the server returns and has the Grid app sign in
        assertTrue(host.await(() -> "acme-grid".equals(UserDataHelper.getGridBuid()), 10000));
        host.run();
        Cursor me = host.app.getContentResolver().query(Uri.parse("content://com.smartwalkie.idenptt.data/myinfo"), new String[]{"ufmi"}, null, null, null);
        assertTrue(me.moveToLast() && "1*20*4".equals(me.getString(0)));
        me.close();
        // the Grid app finds its service restricted: the app has it sign in again, and follows it back in service
        ContentValues restricted = new ContentValues();
        restricted.put("state", 0);
        restricted.put("out_of_service_reason", 1);
        host.app.getContentResolver().insert(GridAuthObserver.CONTENT_URI, restricted);
        host.run();
        assertTrue(UserDataHelper.isGridSignedIn());
    }
}
