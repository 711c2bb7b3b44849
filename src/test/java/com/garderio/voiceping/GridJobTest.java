package com.garderio.voiceping;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.garderio.voiceping.grid.GridAuthObserver;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.S3Processor;
import com.motorola.ptt.authenticator.AuthReceiver;
import com.smartwalkie.idenptt.data.DataProvider;
import com.tumblr.remember.Remember;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GridJobTest extends JobTest {
    @Test
    public void signInProvisionsTheGridAppAndObserversSignItInAgainWhenRestricted() throws Exception {
        host.install(GridUtils.GRIDCONNECT_PACKAGE_NAME, DataProvider.class, "com.smartwalkie.idenptt.data", new AuthReceiver(),
                AuthReceiver.ACTION_LOGIN, AuthReceiver.ACTION_LOGOUT);
        signIn("dave@acme.test", "dave-pass", server.getHttpUrl());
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

        // the Grid app is removed: the Grid tab offers it again, and the package it downloads
        // reaches the installer from the app's own folder
        // a custom S3 endpoint serves every download from the intranet bucket
        Peer.put(server, S3Processor.INTRANET_IMG_BUCKET + "/gridconnect.apk", "grid package".getBytes(StandardCharsets.UTF_8));
        Peer.put(server, "example-grid-connect/gridconnect-manifest.json", ("{\"latestVersionCode\":30,\"url\":\"" + server.getHttpUrl()
                + "/example-grid-connect/gridconnect.apk\"}").getBytes(StandardCharsets.UTF_8));
        shadowOf(host.app.getPackageManager()).removePackage(GridUtils.GRIDCONNECT_PACKAGE_NAME);
        host.show(new Intent(host.app, ContactActivity.class));
        ContactActivity contacts = (ContactActivity) host.current();
        assertTrue(host.await(() -> Remember.getString("gridconnect_file_url", null) != null, 10000));
        ContactsJobTest.tab(contacts, 2);
        host.advance(100);
        View download = contacts.findViewById(R.id.btn_download_add_on_app);
        assertEquals(View.VISIBLE, ((View) download.getParent()).getVisibility());
        download.performClick();
        assertTrue(host.await(() -> shadowOf(contacts).peekNextStartedActivityForResult() != null, 10000));
        Intent install = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(new File(host.app.getCacheDir(), "gridconnect.apk").exists());
        try (Scanner in = new Scanner(host.app.getContentResolver().openInputStream(install.getData()), "UTF-8")) {
            assertEquals("grid package", in.useDelimiter("\\A").next());
        }
    }
}
