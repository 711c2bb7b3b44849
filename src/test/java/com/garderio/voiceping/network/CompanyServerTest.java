/*
 * Starts a CompanyServer on the ports the app's string resources name, signs in through
 * JobManager, and has two Peer connections exchange texts through it. Sign-in results arrive as
 * SignInEvents on the EventBus. onEvent queues each event that is not ONGOING, and the signIn
 * helper runs the main looper until one arrives or 10 seconds pass. The test checks that a wrong
 * password fails with the app's login-failed message and that a private text brings back ack_text
 * and delivered_message receipts. It also checks that a channel text reaches the other member and
 * appears in the channel's history as a text file that can be downloaded.
 */
package com.garderio.voiceping.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garderio.voiceping.Peer;
import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import retrofit.mime.TypedByteArray;
import server.CompanyServer;

/** The app signs in to the company server (and is refused a wrong password); two users exchange texts through it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyServerTest {
    /**
     * Private and group channel type codes, and the channel both users share.
     */
    private static final int PRIVATE = 1, GROUP = 2, WAREHOUSE = 101;
    /**
     * Filled by onEvent and drained by signIn; a blocking queue lets signIn poll with a timeout.
     */
    private final BlockingQueue<SignInEvent> signIns = new LinkedBlockingQueue<>();
    private final MessageHelper mh = MessageHelper.getInstance();
    private CompanyServer server;

    @Before
    public void start() throws Exception {
        // bound where the app's settings point
        server = new CompanyServer(port(R.string.force_dashboard_address), port(R.string.main_router), 0).start();
        // Registering after the server is up but before any sign-in means no SignInEvent is
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        // Unregistering stops the EventBus singleton from keeping this finished test instance as a
        // subscriber.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(SignInEvent e) {
        // ONGOING events only report progress; queuing them would make signIn return before the
        // outcome is known.
        if (e.getStatus() != EventStatus.ONGOING) signIns.add(e);
    }

    @Test
    public void signInAndExchangeTexts() throws Exception {
        SignInEvent refused = signIn("alice@acme.test", "wrong");
        assertEquals(EventStatus.FAILED, refused.getStatus());
        assertEquals(VoiceOverApplication.getStringResource(R.string.error_login_failed), refused.getErrorMsg());
        // After the refusal, the right password signs the app in and stores alice as the current
        // user.
        assertEquals(EventStatus.SUCCEED, signIn("alice@acme.test", "alice-pass").getStatus());
        User alice = UserDataHelper.getUser();
        Peer b = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // The peers are separate connections to the server; alice's peer sends for her, while the
        // app's sign-in supplied her user data.
        Peer a = Peer.signIn(server, "alice@acme.test", "alice-pass");
        User bob = b.user;
        // For a private text, the id uses bob as the receiving id and alice as the sender.
        String id = TextMessageIdentification.generateMessageID(PRIVATE, MessageType.Text.getType(), bob.getId(), alice.getId(), System.currentTimeMillis());
        a.send(mh.createTextMessageForSending(PRIVATE, alice.getId(), bob.getId(), new Gson().toJson(new TextMessageIdentification(id, "Hello Bob"))));
        Message got = b.next(MessageType.Text);
        assertEquals("Hello Bob", got.content);
        assertEquals(id, got.ackIds);
        assertEquals(alice.getId(), got.senderUserId);
        // The sender gets an ack_text carrying the text's id.
        assertEquals(id, a.next(MessageType.ack_text).ackIds);
        b.send(mh.createAckReceiveMessage(bob.getId(), alice.getId(), PRIVATE, "[\"" + id + "\"]"));
        // Bob's delivery receipt reaches alice with its JSON array of ids unchanged.
        assertEquals("[\"" + id + "\"]", a.next(MessageType.delivered_message).ackIds);

        // a channel text reaches the other members and the channel's history
        String id2 = TextMessageIdentification.generateMessageID(GROUP, MessageType.Text.getType(), WAREHOUSE, bob.getId(), System.currentTimeMillis());
        b.send(mh.createTextMessageForSending(GROUP, bob.getId(), WAREHOUSE, new Gson().toJson(new TextMessageIdentification(id2, "Hi all"))));
        got = a.next(MessageType.Text);
        assertEquals("Hi all", got.content);
        assertEquals(WAREHOUSE, got.receiveChannelId);
        // Up to 10 of channel 101's stored messages are fetched, and the text just sent is
        // expected to be the last element.
        List<OfflineModel> history = JobManager.getInstance().getMessagesOfSingleChannel(WAREHOUSE, 10);
        OfflineModel last = history.get(history.size() - 1);
        assertEquals(id2, last.getBucketKey());
        String url = last.getUrl();
        // The URL is split at its last slash into the base path and the file name, which are the
        // two arguments downloadTextFile takes.
        int slash = url.lastIndexOf('/');
        TypedByteArray body = (TypedByteArray) JobManager.getInstance().downloadTextFile(url.substring(0, slash), url.substring(slash + 1)).getBody();
        assertEquals("Hi all", new String(body.getBytes(), StandardCharsets.UTF_8));
        // Both peer connections are closed before stop() shuts the server down.
        a.close();
        b.close();
    }

    private SignInEvent signIn(String user, String password) throws Exception {
        JobManager.getInstance().signIn(user, password);
        long end = System.currentTimeMillis() + 10000;
        SignInEvent e;
        // Polling in 20 ms slices and idling the main looper in between lets main-thread callbacks
        // run; if 10 seconds pass with no event, null is returned.
        while ((e = signIns.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return e;
    }

    private static int port(int resource) {
        // Only the port of the URI held in the resource is used.
        return URI.create(VoiceOverApplication.getStringResource(resource)).getPort();
    }
}
