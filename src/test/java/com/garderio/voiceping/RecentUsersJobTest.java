/*
 * Checks the recent-users page after another user talks first directly to the signed-in user and
 * then in channel 101. The test waits for the app's connection before the peer talks, then turns
 * the pager to its first page. It expects two entries: the peer at the head of the page and, first
 * in the list, the channel row naming him and the channel. Tapping that row must open a screen
 * whose intent carries channel id 101.
 */
package com.garderio.voiceping;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garderio.voiceping.helper.UserDataHelper;

import org.junit.Test;

import static com.garderio.voiceping.PushToTalkJobTest.talk;
import static com.garderio.voiceping.PushToTalkJobTest.voice;
import static com.garderio.voiceping.TextMessageJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecentUsersJobTest extends JobTest {
    @Test
    public void whoTalkedToMeIsListedAndOpensTheConversation() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // Waits for the app's connection so it is online when the peer starts talking.
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        // Channel type 1 addresses the signed-in user by id; 25 frames of tone make a short talk.
        talk(bob, 1, UserDataHelper.getUserId(), voice(440, 25));
        host.elapse(1500);
        talk(bob, 2, 101, voice(440, 25));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        RecyclerView recent = main.findViewById(R.id.fm_recent_user_rv_content);
        // bob, now the PTT target, heads the page; the channel he then talked in leads the list, unheard
        assertTrue(host.await(() -> recent.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Bob Driver", text(main.findViewById(R.id.first_row_root_view), R.id.inflater_first_recent_user_tv_sender_name));
        // Row 0 of the list is expected to be the channel talk, the later of the two.
        View channel = row(recent, 0);
        assertEquals("Bob Driver", text(channel, R.id.inflater_recent_user_tv_sender_name));
        assertEquals("Warehouse: 1", text(channel, R.id.inflater_recent_user_tv_group_name));
        channel.findViewById(R.id.inflater_recent_user_root_view).performClick();
        host.run();
        // extra_id in the intent carries the id of the conversation the tap opened.
        assertEquals(101, host.current().getIntent().getIntExtra("extra_id", 0));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
