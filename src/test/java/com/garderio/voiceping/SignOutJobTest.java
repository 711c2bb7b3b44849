/*
 * Drives sign-out through the app's screens and checks where it leaves the user: signed out, with
 * no VoicePingServices bound, on the onboarding screen. The test then visits every onboarding
 * page, checks that the start button reads as restore, and goes from manual login to sign-up to
 * sign-in, where it signs in again without typing. The shared signOut helper clicks through
 * profile edit, account and log out, confirms the latest alert dialog and returns the onboarding
 * activity it lands on. Each click is followed by host.run() so that the next screen is current
 * before it is touched.
 */
package com.garderio.voiceping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.services.VoicePingServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignOutJobTest extends JobTest {
    @Test
    public void signsOutToOnboardingWhosePagesLeadBackToSignIn() throws Exception {
        OnBoardingActivity onBoarding = signOut(host, signIn("alice@acme.test", "alice-pass"));
        assertFalse(UserDataHelper.isLoggedIn());
        assertNull(host.service(VoicePingServices.class));
        ViewPager pager = onBoarding.findViewById(R.id.pager);
        String[] titles = onBoarding.getResources().getStringArray(R.array.on_boarding_titles);
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i);
            // Running the host lets the pager lay out the selected page before its children are
            // searched.
            host.run();
            boolean shown = false;
            // The pager also keeps neighbouring pages as children, so the title only has to match
            // on one of them rather than at a fixed child index.
            for (int c = 0; c < pager.getChildCount(); c++)
                shown |= titles[i].equals(((TextView) pager.getChildAt(c).findViewById(R.id.page_on_boarding_tv_title)).getText().toString());
            assertTrue(shown);
        }
        assertEquals(onBoarding.getString(R.string.restore), ((Button) onBoarding.findViewById(R.id.act_on_boarding_btn_start)).getText().toString());
        onBoarding.findViewById(R.id.act_on_boarding_btn_manual_login).performClick();
        host.run();
        host.current().findViewById(R.id.act_sign_up_tv_sign_in).performClick();
        host.run();
        // the sign-in screen keeps the last credentials
        host.current().findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in completes asynchronously, so the test waits up to 10 seconds for the favourites
        // screen instead of checking right after the click.
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
    }

    /** Signs out through settings, account, sign out and its confirmation. */
    static OnBoardingActivity signOut(AppHost host, FavoriteActivity main) throws Exception {
        main.findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        host.current().findViewById(R.id.tvAccount).performClick();
        host.run();
        host.current().findViewById(R.id.logOut).performClick();
        host.run();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        // The cast throws ClassCastException if the confirmation did not end on onboarding, and
        // callers rely on getting that screen back.
        return (OnBoardingActivity) host.current();
    }
}
