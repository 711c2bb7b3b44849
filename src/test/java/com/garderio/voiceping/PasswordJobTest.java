/*
 * Drives a signed-in user through the settings screens to change the password, first with a
 * confirmation that differs from the new password and then with matching fields. The mismatch must
 * be refused with an error on the new-password field. Once the form is gone, the test signs out
 * through the confirmation dialog, shuts the host down and signs in again with the new password.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordJobTest extends JobTest {
    @Test
    public void mismatchIsRefusedAndTheNewPasswordSignsIn() throws Exception {
        signIn("alice@acme.test", "alice-pass").findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        Activity settings = host.current();
        settings.findViewById(R.id.tvAccount).performClick();
        host.run();
        settings.findViewById(R.id.changePassword).performClick();
        host.run();
        // Both fields are looked up on the settings activity, so they belong to a form shown
        // inside it rather than on a new screen.
        EditText pw = settings.findViewById(R.id.etNewPw), confirm = settings.findViewById(R.id.etConfirm);
        pw.setText("fresh-pass");
        // Differs from the new password only in its last character, so the mismatch error must
        // appear and the form must stay open.
        confirm.setText("fresh-pasz");
        settings.findViewById(R.id.tvChange).performClick();
        host.run();
        assertEquals(settings.getString(R.string.zvalidations_password_not_the_same), pw.getError().toString());
        confirm.setText("fresh-pass");
        settings.findViewById(R.id.tvChange).performClick();
        // The new-password field leaving the settings screen is taken as the sign that the change
        // was accepted.
        assertTrue(host.await(() -> settings.findViewById(R.id.etNewPw) == null, 10000));

        settings.findViewById(R.id.logOut).performClick();
        host.run();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        host.shutdown();
        // The second sign-in can only work if the server now holds the new password.
        signIn("alice@acme.test", "fresh-pass");
    }
}
