/*
 * Points sign-in at a loopback socket that accepts a connection but never answers. It then checks
 * that a disconnected status is reported only once 30 seconds of host time have passed. The test
 * subscribes only after the main screen shows, so statuses from sign-in are not counted. It
 * advances to 29 s, expects no disconnect, then advances 1 s more and expects one.
 */
package com.garderio.voiceping;

import android.widget.EditText;

import com.garderio.voiceping.event.StatusChangeEvent;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConnectTimeoutJobTest extends JobTest {
    /**
     * Connected flags from each StatusChangeEvent, in order, recorded after registration.
     */
    private final List<Boolean> links = new ArrayList<>();

    public void onEvent(StatusChangeEvent e) {
        links.add(e.isConnected());
    }

    @Test
    public void routerThatNeverAnswersIsGivenUpAfterThirtySeconds() throws Exception {
        // a router that takes the connection and never answers the handshake, typed in the hidden field
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            LoginActivity login = (LoginActivity) host.launch();
            // Ten sign-in taps with empty fields come before the custom router field is typed into
            // below.
            for (int i = 0; i < 10; i++) {
                login.findViewById(R.id.email_sign_in_button).performClick();
                host.run();
            }
            ((EditText) login.findViewById(R.id.custom_router)).setText("ws://" + server.getHost() + ":" + silent.getLocalPort());
            ((EditText) login.findViewById(R.id.et_user_name)).setText("alice@acme.test");
            ((EditText) login.findViewById(R.id.et_password)).setText("alice-pass");
            login.findViewById(R.id.email_sign_in_button).performClick();
            assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
            EventBus.getDefault().register(this);
            // 29000 ms brings the wait to just under 30 s, so no false is expected yet; the next
            // 1000 ms reaches 30 s.
            host.advance(29000);
            assertFalse(links.contains(false));
            host.advance(1000);
            assertTrue(links.contains(false));
        }
    }
}
