package com.garderio.voiceping;

import android.widget.EditText;

import com.tumblr.remember.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CompanyServer;

import static org.junit.Assert.assertTrue;

/**
 * A job started the way a user starts it: the company server stand-in runs on loopback where the
 * app's settings point, and the app runs in the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected CompanyServer server;
    protected AppHost host;

    @Before
    public void startServerAndHost() throws Exception {
        server = new CompanyServer(8080, 8081, 3025).start();
        Remember.putString("smtp_host", server.getHost());
        Remember.putString("smtp_port", String.valueOf(server.getSmtpPort()));
        host = new AppHost();
    }

    @After
    public void stopHostAndServer() throws Exception {
        host.shutdown();
        server.stop();
    }

    /** Starts the app, signs in on the sign-in screen and waits for the main screen. */
    protected FavoriteActivity signIn(String user, String password) throws Exception {
        LoginActivity login = (LoginActivity) host.launch();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
        return (FavoriteActivity) host.current();
    }
}
