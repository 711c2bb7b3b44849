/*
 * Joins channel 102 as a visitor from the onboarding screen, then marks it in the channel profile
 * as both the default and the SOS channel. The host is then restarted, and the test checks that
 * the user id and both choices have survived. After the restart it removes the default through its
 * confirmation dialog and taps the SOS option off. channelProfile and option read these checkboxes
 * from the first fragment of the profile screen.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.garderio.voiceping.helper.UserDataHelper;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChannelJobTest extends JobTest {
    @Test
    public void joinedChannelAndItsDefaultAreKeptAcrossARestart() throws Exception {
        // the first screen of a store build, and the one after signing out
        host.show(new Intent(host.app, OnBoardingActivity.class));
        host.current().findViewById(R.id.act_on_boarding_btn_start).performClick();
        host.run();
        JoinChannelActivity join = (JoinChannelActivity) host.current();
        ((EditText) join.findViewById(R.id.act_join_channel_et_channel)).setText("102");
        ((EditText) join.findViewById(R.id.act_join_channel_et_name)).setText("Vic Visitor");
        join.findViewById(R.id.act_join_channel_btn_join).performClick();
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
        // The user id is kept so the restart can be shown not to create a new visitor.
        int me = UserDataHelper.getUserId();
        CheckedTextView asDefault = channelProfile();
        assertFalse(asDefault.isChecked());
        asDefault.performClick();
        host.run();
        // The default is only set once this confirmation is tapped, so the restart below checks a
        // confirmed choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_as_default_channel).performClick();
        option(R.id.fm_channel_profile_checked_tv_set_as_sos_channel).performClick();

        host.shutdown();
        assertTrue(host.launch() instanceof FavoriteActivity);
        assertEquals(me, UserDataHelper.getUserId());
        asDefault = channelProfile();
        assertTrue(asDefault.isChecked());
        asDefault.performClick();
        host.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_to_remove_as_default_channel).performClick();
        // Both the checkbox and the stored flag must be cleared by the removal.
        assertFalse(asDefault.isChecked() || UserDataHelper.haveDefaultChannel());
        // the SOS channel set before shows as set, and a tap clears it
        CheckedTextView sos = option(R.id.fm_channel_profile_checked_tv_set_as_sos_channel);
        assertTrue(sos.isChecked());
        sos.performClick();
        // A missing value would read as the fallback 0, so -1 shows the tap wrote the cleared
        // state.
        assertEquals(-1, Remember.getInt("default_sos_channel_id", 0));
    }

    /** The Drivers favourite, then the title of its conversation, opens the channel's profile. */
    private CheckedTextView channelProfile() throws Exception {
        // Opens the favourite with key 2_102; tapping the conversation's toolbar title leads to
        // the profile screen.
        open((FavoriteActivity) host.current(), "2_102").findViewById(R.id.toolbar_title).performClick();
        host.run();
        return option(R.id.fm_channel_profile_checked_tv_set_default_channel);
    }

    private CheckedTextView option(int id) {
        // Assumes the profile screen's options live in its first fragment, whose view must already
        // be created.
        return (CheckedTextView) ((ProfileActivity) host.current()).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(id);
    }
}
