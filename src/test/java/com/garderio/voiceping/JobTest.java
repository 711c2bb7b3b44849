package com.garderio.voiceping;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;
import com.tumblr.remember.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A job started the way a user starts it: the company server stand-in runs on loopback where the
 * app's settings point, and the app runs in the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.AutoCreateOnBind.class)
public abstract class JobTest {
    protected CompanyServer server;
    protected AppHost host;

    @Before
    public void startServerAndHost() throws Exception {
        server = new CompanyServer(8080, 8081, 3025).start();
        Remember.putString("smtp_host", server.getHost());
        Remember.putString("smtp_port", String.valueOf(server.getSmtpPort()));
        Remember.putString("gridconnect_manifest_url", server.getHttpUrl() + "/example-grid-connect/gridconnect-manifest.json");
        host = new AppHost();
    }

    @After
    public void stopHostAndServer() throws Exception {
        host.shutdown();
        server.stop();
    }

    /** Touches the view with the given actions (down, up...), as a finger does. */
    protected void touch(View v, int... actions) {
        for (int action : actions) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            host.run();
        }
    }

    /** Taps the favourite of a composed id ("2_101") on the main screen; returns the conversation it opens. */
    protected MessageActivity open(FavoriteActivity main, String composedId) throws Exception {
        View pager = main.findViewById(R.id.pager);
        assertTrue(host.await(() -> pager.findViewWithTag(composedId) != null, 10000));
        touch(pager.findViewWithTag(composedId), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        return (MessageActivity) host.current();
    }

    /** Bob texts alice first; his row on the recent page opens their conversation. */
    protected MessageActivity conversation(FavoriteActivity main, Peer bob) throws Exception {
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
        int alice = UserDataHelper.getUserId(), bobId = bob.user.getId();
        String id = TextMessageIdentification.generateMessageID(1, MessageType.Text.getType(), alice, bobId, System.currentTimeMillis());
        bob.send(Peer.MH.createTextMessageForSending(1, bobId, alice, new Gson().toJson(new TextMessageIdentification(id, "Are you there?"))));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(host.await(() -> "1_2".equals(UserDataHelper.getPTTTargetComposedID()), 5000));
        // the first row of the recent page shows bob once his text is in, and opens his conversation
        TextView first = main.findViewById(R.id.inflater_first_recent_user_tv_sender_name);
        assertTrue(host.await(() -> "Bob Driver".equals(first.getText().toString()), 5000));
        main.findViewById(R.id.first_row_root_view).performClick();
        assertTrue(host.await(() -> host.current() instanceof MessageActivity, 5000));
        return (MessageActivity) host.current();
    }

    /** Starts the app, signs in on the sign-in screen and waits for the main screen. */
    protected FavoriteActivity signIn(String user, String password) throws Exception {
        return signIn(user, password, null);
    }

    /** As above; a non-null s3 goes in the custom S3 field, shown by ten presses with empty fields. */
    protected FavoriteActivity signIn(String user, String password, String s3) throws Exception {
        LoginActivity login = (LoginActivity) host.launch();
        for (int i = 0; s3 != null && i < 10; i++) {
            login.findViewById(R.id.email_sign_in_button).performClick();
            host.run();
        }
        if (s3 != null) ((EditText) login.findViewById(R.id.actv_s3_custom)).setText(s3);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
        return (FavoriteActivity) host.current();
    }

    /** Alice on the main screen, Bob listening, the microphone hearing a tone; the target is the Warehouse channel. */
    protected Peer readyToTalk() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        // the main screen makes the first favourite, the Warehouse channel, the PTT target
        assertTrue(host.await(() -> VoiceOverApplication.isConnected() && "2_101".equals(UserDataHelper.getPTTTargetComposedID()), 10000));
        return bob;
    }

    /** Between the press and the release, the listener gets a voice message on the Warehouse channel. */
    protected void holdToTalk(Peer listener, Runnable press, Runnable release) throws Exception {
        press.run();
        host.elapse(1500);
        release.run();
        host.elapse(1000);
        assertEquals(101, listener.next(MessageType.StartTalking).receiveChannelId);
        assertTrue(listener.next(MessageType.Audio).payload.length > 0);
        listener.next(MessageType.StopTalking);
    }
}
