/*
 * Checks that a text sent after the server cuts the user's connection is first shown as unsent and
 * is later delivered once the app reconnects. After the sending time runs out, the second row
 * shows the offline mark. The test then steps simulated time a second at a time, for up to thirty
 * seconds, until the peer has a text. It reads that text and waits for the row to show the sent
 * bubble with the mark hidden.
 */
package com.garderio.voiceping;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import static com.garderio.voiceping.TextMessageJobTest.image;
import static com.garderio.voiceping.TextMessageJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RetryJobTest extends JobTest {
    @Test
    public void aTextThatFailedIsSentAgainOverANewConnection() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // Opens the direct conversation with the peer, so the text below is addressed to him.
        MessageActivity chat = conversation(main, bob);
        RecyclerView history = chat.findViewById(android.R.id.list);
        server.cut("alice@acme.test");
        ((EditText) chat.findViewById(R.id.fm_voice_et_input)).setText("Back now");
        chat.findViewById(R.id.fm_voice_iv_send_text).performClick();
        // no ack comes within the sending time: the text is shown unsent
        host.advance(10500);
        assertTrue(host.await(() -> row(history, 1).findViewById(R.id.offline).getVisibility() == View.VISIBLE, 5000));
        // the app connects again and its next connection check hands the text to the retry service
        for (int i = 0; i < 30 && !bob.has(MessageType.Text); i++) host.elapse(1000);
        assertEquals("Back now", bob.next(MessageType.Text).content);
        // The row counts as sent once its bubble tail is the blue one and its offline mark is
        // gone.
        assertTrue(host.await(() -> image(row(history, 1), R.id.img_triag) == R.drawable.bubble_blue_triag
                && row(history, 1).findViewById(R.id.offline).getVisibility() == View.GONE, 5000));
    }
}
