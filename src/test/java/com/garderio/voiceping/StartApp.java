package com.garderio.voiceping;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B -q test -Dtest=StartApp` (README). Starts the company server stand-in on
 * loopback and the app as a user would, prints the screen it shows and saves a picture of it in
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTest {
    @Test
    public void start() throws Exception {
        host.launch();
        host.advance(1000);
        Activity screen = host.current();
        System.out.println("Screen shown: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        System.out.println("Picture: " + host.picture("screen.png").getAbsolutePath());
    }
}
