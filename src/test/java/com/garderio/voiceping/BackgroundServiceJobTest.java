/*
 * Simulates a device reboot after sign-in. The host shuts down, the socket adapters are torn down
 * with no reconnect, and five seconds pass. A boot broadcast must then bring back the service and
 * the connection. The test then subscribes to status changes, drops the network until a
 * disconnected status is recorded, and restores the network to see the link return.
 */
package com.garderio.voiceping;

import android.content.Intent;

import com.garderio.voiceping.event.StatusChangeEvent;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BackgroundServiceJobTest extends JobTest {
    /**
     * Holds the connected flag of each StatusChangeEvent in arrival order; nothing is recorded
     * until the test registers with the bus.
     */
    private final List<Boolean> links = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name once the instance is registered.
     */
    public void onEvent(StatusChangeEvent e) {
        links.add(e.isConnected());
    }

    @Test
    public void serviceStartsAfterBootAndReconnectsWhenNetworkReturns() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        // the device restarts: the process ends, and its socket with it
        host.shutdown();
        WSConnectionFactory.destroyWSAdaptersAndReconnect(false, "process ended");
        host.elapse(5000);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run();
        assertNotNull(host.service(VoicePingServices.class));
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));

        EventBus.getDefault().register(this);
        host.network(false);
        assertTrue(host.await(() -> links.contains(false), 10000));
        host.network(true);
        assertTrue(host.await(VoiceOverApplication::isConnected, 20000));
    }
}
