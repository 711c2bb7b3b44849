package com.garderio.voiceping;

import android.app.Activity;

import com.tumblr.remember.Remember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.CompanyServer;

/**
 * The start: `mvn -B -q test -Dtest=StartApp` (README). Starts the company server stand-in on
 * loopback and the app as a user would, prints the screen it shows and saves a picture of it in
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer(8080, 8081, 3025).start();
        try {
            Remember.putString("smtp_host", server.getHost());
            Remember.putString("smtp_port", String.valueOf(server.getSmtpPort()));
            Remember.putString("gridconnect_manifest_url", server.getHttpUrl() + "/example-grid-connect/gridconnect-manifest.json");
            AppHost host = new AppHost();
            host.launch();
            host.advance(1000);
            Activity screen = host.current();
            System.out.println("Screen shown: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            System.out.println("Picture: " + host.picture("screen.png").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
