/*
 * Drives the login screen through refusals to a successful sign-in. An empty form must be refused
 * with an error on the user name, and nine more taps of the sign-in button reveal the custom
 * router and S3 fields, which are pointed at the test server. A wrong password must bring the
 * failure dialog and clear the password field, and the right one must reach the main screen. The
 * custom addresses must then be stored in the login credentials, and the app must connect.
 */
package com.garderio.voiceping;

import android.view.View;
import android.widget.EditText;

import com.garderio.voiceping.helper.LoginCredentialsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInJobTest extends JobTest {
    @Test
    public void refusesEmptyAndWrongThenSignsInThroughHiddenFields() throws Exception {
        LoginActivity login = (LoginActivity) host.launch();
        EditText user = login.findViewById(R.id.et_user_name), password = login.findViewById(R.id.et_password);
        EditText router = login.findViewById(R.id.custom_router), s3 = login.findViewById(R.id.actv_s3_custom);
        click(login);
        assertEquals(login.getString(R.string.zvalidations_empty), user.getError().toString());
        // Together with the tap above, ten taps in all make the hidden fields visible.
        for (int i = 1; i < 10; i++) click(login);
        assertEquals(View.VISIBLE, s3.getVisibility());
        router.setText(server.getWsUrl());
        s3.setText(server.getHttpUrl());
        user.setText("alice@acme.test");
        password.setText("wrong");
        click(login);
        // the "signing in" progress comes first, then the refusal
        assertTrue(host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && login.getString(R.string.error_login_failed)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        assertEquals("", password.getText().toString());
        password.setText("alice-pass");
        click(login);
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
        // Both custom addresses must be stored as typed, the HTTP one as the S3 address and the
        // WebSocket one as the router.
        assertEquals(server.getHttpUrl(), LoginCredentialsHelper.Companion.getCustomS3());
        assertEquals(server.getWsUrl(), LoginCredentialsHelper.Companion.getRouter());
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
    }

    /**
     * Taps sign in and runs pending work so its results are visible to the next check.
     */
    private void click(LoginActivity login) {
        login.findViewById(R.id.email_sign_in_button).performClick();
        host.run();
    }
}
