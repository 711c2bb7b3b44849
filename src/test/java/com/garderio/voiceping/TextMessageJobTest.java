/*
 * Exercises text chat in channel 101 end to end, against a peer signed in as bob. Alice's text
 * reaches bob, shows a blue bubble once acknowledged, and shows two ticks after bob reports it
 * read. Bob's text appears as a second row, is answered with a read receipt carrying its id, and
 * is spoken with the sender's name. Two texts sent while VPLog is locked must both end up
 * acknowledged, and after rotation only one voice panel and one history list exist. The row and
 * image helpers are reused by other tests to read a bound list row and the resource its image came
 * from.
 */
package com.garderio.voiceping;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderio.voiceping.fragment.HistoryListFragment;
import com.garderio.voiceping.fragment.VoiceFragment;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextMessageJobTest extends JobTest {
    @Test
    public void textsEachWayShowWithAckAndReadStateAndAreSpoken() throws Exception {
        // the device speaks German, which the speech engine lacks; it has English
        Locale.setDefault(Locale.GERMAN);
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // 2_101 opens the conversation with the same channel type 2 and id 101 that bob's frames
        // use below.
        MessageActivity chat = open(main, "2_101");
        RecyclerView history = chat.findViewById(android.R.id.list);
        ((EditText) chat.findViewById(R.id.fm_voice_et_input)).setText("Hi all");
        chat.findViewById(R.id.fm_voice_iv_send_text).performClick();
        Message sent = bob.next(MessageType.Text);
        assertEquals("Hi all", sent.content);
        assertTrue(host.await(() -> image(row(history, 0), R.id.img_triag) == R.drawable.bubble_blue_triag, 5000));
        // Bob reports sent's ack ids as read to its sender in channel type 2, and the row's status
        // icon must then switch to two ticks.
        bob.read(sent.senderUserId, 2, sent.ackIds);
        assertTrue(host.await(() -> image(row(history, 0), R.id.imgstatus) == R.drawable.two_tick_black, 5000));

        // The id combines channel type, message type, channel 101, bob's id and the current time,
        // and it must come back unchanged in alice's read receipt.
        String id = TextMessageIdentification.generateMessageID(2, MessageType.Text.getType(), 101, bob.user.getId(), System.currentTimeMillis());
        bob.send(Peer.MH.createTextMessageForSending(2, bob.user.getId(), 101, new Gson().toJson(new TextMessageIdentification(id, "Hello Alice"))));
        assertTrue(host.await(() -> history.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Hello Alice", ((TextView) row(history, 1).findViewById(R.id.text_tv_message)).getText().toString());
        assertEquals(id, bob.next(MessageType.read_message).ackIds);
        assertTrue(host.await(() -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("Bob Driver says: Hello Alice"), 5000));

        // two texts sent before the first ack comes back (meanwhile the app's log, which each
        // incoming frame writes first, is held) are both shown delivered
        synchronized (VPLog.getInstance()) {
            for (String text : new String[]{"One", "Two"}) {
                ((EditText) chat.findViewById(R.id.fm_voice_et_input)).setText(text);
                chat.findViewById(R.id.fm_voice_iv_send_text).performClick();
            }
        }
        // Rows 2 and 3 are the two new texts, and each needs its own blue bubble, so an ack
        // matched to only one of them fails the wait.
        assertTrue(host.await(() -> history.getAdapter().getItemCount() == 4
                && image(row(history, 2), R.id.img_triag) == R.drawable.bubble_blue_triag
                && image(row(history, 3), R.id.img_triag) == R.drawable.bubble_blue_triag, 5000));

        // turned, the conversation keeps one voice panel and one history list
        MessageActivity turned = (MessageActivity) host.turn();
        // Only these two fragment types are counted; duplicates re-added when the activity is
        // recreated would push the count above 2.
        assertEquals(2, turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoiceFragment || f instanceof HistoryListFragment).count());
    }

    /** The row of the list at that position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll, so measuring and laying out at the list's
        // current size binds the holder synchronously; without that,
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the drawable resource id that the ImageView's drawable was created from, read
     * through the Robolectric shadow, so that callers can compare it with R.drawable ids.
     */
    static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
