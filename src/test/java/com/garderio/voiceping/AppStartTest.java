/*
 * Checks which screen a launch opens. With no stored account it is the sign-in screen. After a
 * sign-in it is the favourites screen, with the voice service present and connected.
 */
package com.garderio.voiceping;

import com.garderio.voiceping.services.VoicePingServices;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends JobTest {
    @Test
    public void newUserStartsOnSignInAndSignedInUserOnMainScreenWithService() throws Exception {
        assertTrue(host.launch() instanceof LoginActivity);
        host.shutdown();
        signIn("alice@acme.test", "alice-pass");
        // Finishes the screen that signIn left open before the second launch, so the check looks
        // at what that launch opens.
        host.current().finish();
        assertTrue(host.launch() instanceof FavoriteActivity);
        assertNotNull(host.service(VoicePingServices.class));
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));
    }
}
