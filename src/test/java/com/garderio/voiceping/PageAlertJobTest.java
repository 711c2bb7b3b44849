/*
 * Bob's private "*" text schedules an alarm aimed at PagingReceiver. The test records each
 * distinct trigger time until none remains, expecting three, the last two 30 s apart, and the
 * repeat flag cleared. With audio focus refused, another page must log a skipped tone only a few
 * times. Finally, an "SOS" text to group 101 must put the app into SOS mode.
 */
package com.garderio.voiceping;

import android.app.AlarmManager;
import android.content.Intent;
import android.media.AudioManager;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.receiver.PagingReceiver;
import com.google.gson.Gson;
import com.tumblr.remember.Remember;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageAlertJobTest extends JobTest {
    private Peer bob;

    /**
     * Sends a text from bob to the given recipient, on the given channel type, in the same JSON
     * form as the other tests' texts.
     */
    private void text(int channelType, int to, String text) {
        String id = TextMessageIdentification.generateMessageID(channelType, 15, to, bob.user.getId(), System.currentTimeMillis());
        bob.send(Peer.MH.createTextMessageForSending(channelType, bob.user.getId(), to, new Gson().toJson(new TextMessageIdentification(id, text))));
    }

    /**
     * Counts all captured log lines starting with "Tone NOT Played" since the test began. Callers
     * therefore compare against an earlier count.
     */
    private static long skippedTones() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Tone NOT Played")).count();
    }

    /** When the paging alarm is next due, or null. */
    private Long pagingAlarm() {
        // Alarms without a PendingIntent, or whose intent has no component, are passed over. The
        // first alarm aimed at PagingReceiver gives its trigger time.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(PagingReceiver.class.getName())) return a.triggerAtTime;
        }
        return null;
    }

    @Test
    public void pageRaisesAlertRepeatedUntilLimitAndSosRaisesSosMode() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        assertTrue(host.await(VoiceOverApplication::isConnected, 10000));

        text(ChannelType.Private_type.getType(), UserDataHelper.getUserId(), "*");
        assertTrue(host.await(() -> pagingAlarm() != null, 10000));
        assertTrue(UserDataHelper.ongoingPageExists());
        // the alarm first falls due 5 s after the page, then every 30 s until a minute has passed
        List<Long> due = new ArrayList<>();
        // Each poll appends a trigger time not seen before and finishes once no paging alarm is
        // scheduled. The 80 s limit covers the repeats within a minute plus margin.
        assertTrue(host.await(() -> {
            Long t = pagingAlarm();
            if (t != null && !due.contains(t)) due.add(t);
            return t == null;
        }, 80000));
        assertEquals(3, due.size());
        // A tolerance of 500 ms absorbs scheduling jitter. For example, a gap of 30 200 ms between
        // the second and third times passes.
        assertEquals(30000, due.get(2) - due.get(1), 500);
        // The flag defaults to true when absent, so false means it was stored as false.
        assertFalse(Remember.getBoolean("should_repeat_page_sound", true));

        // with audio focus refused, a page's alert is skipped, not tried again and again
        shadowOf(host.app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        long skipped = skippedTones();
        text(ChannelType.Private_type.getType(), UserDataHelper.getUserId(), "*");
        assertTrue(host.await(() -> skippedTones() > skipped, 10000));
        // One second of real time passes, and fewer than 5 new skip lines show the alert was not
        // retried in a loop.
        Thread.sleep(1000);
        assertTrue(skippedTones() - skipped < 5);

        // A group-type text to 101, the Warehouse channel, carrying SOS.
        text(ChannelType.Group_type.getType(), 101, "SOS");
        assertTrue(host.await(Utils::isInSosMode, 10000));
    }
}
