package com.garderio.voiceping;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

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
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        int alice = UserDataHelper.getUserId(), me = bob.user.getId();
        String id = TextMessageIdentification.generateMessageID(1, MessageType.Text.getType(), alice, me, System.currentTimeMillis());
        bob.send(Peer.MH.createTextMessageForSending(1, me, alice, new Gson().toJson(new TextMessageIdentification(id, "Are you there?"))));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(host.await(() -> "1_2".equals(UserDataHelper.getPTTTargetComposedID()), 5000));
        // the first row of the recent page shows bob once his text is in, and opens his conversation
        TextView first = main.findViewById(R.id.inflater_first_recent_user_tv_sender_name);
        assertTrue(host.await(() -> "Bob Driver".equals(first.getText().toString()), 5000));
        main.findViewById(R.id.first_row_root_view).performClick();
        assertTrue(host.await(() -> host.current() instanceof MessageActivity, 5000));
        MessageActivity chat = (MessageActivity) host.current();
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
        assertTrue(host.await(() -> image(row(history, 1), R.id.img_triag) == R.drawable.bubble_blue_triag
                && row(history, 1).findViewById(R.id.offline).getVisibility() == View.GONE, 5000));
    }
}
