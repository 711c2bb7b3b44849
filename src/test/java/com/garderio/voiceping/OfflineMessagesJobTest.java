/*
 * Before alice signs in, bob sends her a private voice message and a text, then a voice message to
 * channel 101. After sign-in, the channel shows one item from history, and bob gets a delivered
 * ack naming the text's id. The recent page then lists two rows, and bob's conversation shows two
 * items with the text second.
 */
package com.garderio.voiceping;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.junit.Test;

import static com.garderio.voiceping.PushToTalkJobTest.talk;
import static com.garderio.voiceping.PushToTalkJobTest.voice;
import static com.garderio.voiceping.TextMessageJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OfflineMessagesJobTest extends JobTest {
    @Test
    public void messagesSentWhileOfflineAreDownloadedOnConnect() throws Exception {
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // Alice is taken as user id 1, since the app is not signed in yet to report her id.
        int alice = 1, bobId = bob.user.getId();
        talk(bob, 1, alice, voice(440, 25));
        // The id is kept so the delivered ack can be matched against it.
        String id = TextMessageIdentification.generateMessageID(1, MessageType.Text.getType(), alice, bobId, System.currentTimeMillis());
        bob.send(Peer.MH.createTextMessageForSending(1, bobId, alice, new Gson().toJson(new TextMessageIdentification(id, "Call bobId"))));
        talk(bob, 2, 101, voice(440, 25));

        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        // the channel's messages come from its history, the private ones from the router, which is told they arrived
        RecyclerView history = open(main, "2_101").findViewById(android.R.id.list);
        // One item is expected: the single voice message bob sent to channel 101.
        assertTrue(host.await(() -> history.getAdapter().getItemCount() == 1, 10000));
        host.elapse(1000);
        // One second of time lets the app report delivery. The ack's id list must contain the
        // text's id.
        assertTrue(bob.next(MessageType.delivered_message).ackIds.contains(id));
        host.back();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        RecyclerView recent = main.findViewById(R.id.fm_recent_user_rv_content);
        assertTrue(host.await(() -> recent.getAdapter().getItemCount() == 2, 5000));
        // the channel, being the PTT target, only holds a place; bob's row opens his conversation
        View bobsRow = row(recent, 0).findViewById(R.id.inflater_recent_user_root_view);
        (bobsRow != null ? bobsRow : row(recent, 1).findViewById(R.id.inflater_recent_user_root_view)).performClick();
        host.run();
        RecyclerView chat = host.current().findViewById(android.R.id.list);
        // The two items are bob's private voice message and his text, with the text at index 1.
        assertTrue(host.await(() -> chat.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Call bobId", ((TextView) row(chat, 1).findViewById(R.id.text_tv_message)).getText().toString());
    }
}
