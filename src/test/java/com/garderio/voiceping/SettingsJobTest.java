/*
 * Sets the start and stop tones, the audio source, the boost value and the hardware push-to-talk
 * key through the settings screens. It then talks with that key to check that the choices take
 * effect. The media player and audio record shadows are hooked so each played sound is logged as
 * its raw-resource offset and each recording's source is noted, while the simulated microphone
 * reads at real-time pace. A 1.5 s hold of F1 must play the tweet tone before the typewriter tone
 * and record from the chosen source. A 0.3 s hold must play the error tone and no stop tone.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.garderio.voiceping.adapter.ToneOptionAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsJobTest extends JobTest {
    @Test
    public void chosenToneAudioSourceAndMappedKeyAreStoredAndUsed() throws Exception {
        // the device's media player and microphone tell which tone played and which source recorded
        List<DataSource> played = new CopyOnWriteArrayList<>();
        List<Integer> sources = new ArrayList<>();
        // Each raw-resource descriptor becomes the string raw@offset, which raw() below rebuilds
        // for comparison.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(s -> {
            played.add(s);
            // Each sound lasts 500 ms with no preparation delay, so playback ends within simulated
            // time.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        ShadowAudioRecord.setSourceProvider(r -> {
            sources.add(r.getAudioSource());
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Sleeps as long as size bytes of 16-bit single-channel audio last at the
                    // record's rate: 3200 bytes at 16000 Hz take 100 ms.
                    LockSupport.parkNanos(size * 1_000_000_000L / (2 * r.getSampleRate()));
                    // Reports the whole request as read without writing any samples into the
                    // buffer.
                    return size;
                }
            };
        });
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        // Waits for a push-to-talk target on the main screen before any setting is changed.
        assertTrue(host.await(() -> main.getPttTargetModel() != null, 10000));
        main.findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        Activity settings = host.current();

        settings.findViewById(R.id.tv_select_tone).performClick();
        host.run();
        ExpandableListView tones = host.current().findViewById(R.id.act_select_tone_elv);
        // A child has a flat list position only once its group is expanded, so each group is
        // opened before its option is clicked.
        tones.expandGroup(ToneOptionAdapter.GROUP_START_RECORDING);
        tones.performItemClick(tones, tones.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
                ToneOptionAdapter.GROUP_START_RECORDING, ToneOptionAdapter.OPT_TWEET)), 0);
        tones.expandGroup(ToneOptionAdapter.GROUP_STOP_RECORDING);
        tones.performItemClick(tones, tones.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
                ToneOptionAdapter.GROUP_STOP_RECORDING, ToneOptionAdapter.OPT_TYPEWRITER)), 0);
        // Leaves the tone screen for the settings screen.
        host.back();

        ((Spinner) settings.findViewById(R.id.fm_setting_spn_audio_source)).setSelection(1);
        // Runs pending work so the spinner's selection listener stores the source before the next
        // step.
        host.run();

        // with boost on, a cleared boost value is refused and its dialog stays open
        settings.findViewById(R.id.tvBoostRecordVolume).performClick();
        host.run();
        settings.findViewById(R.id.tvBoostRecordVolumeValue).performClick();
        host.run();
        // The edit dialog is hosted as a child fragment of one of the activity's fragments, so
        // each one's child manager is searched for the tag.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().getFragments().stream()
                .map(f -> f.getChildFragmentManager().findFragmentByTag("fragment_edit_name")).filter(f -> f != null).findFirst().get();
        EditText boost = dialog.getView().findViewById(R.id.txt_your_name);
        boost.setText("");
        // Submitting with the done action is what validates the value; the empty entry must leave
        // the dialog showing.
        boost.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();
        settings.findViewById(R.id.tvBoostRecordVolume).performClick();
        host.run();

        settings.findViewById(R.id.tvMapHardware).performClick();
        host.run();
        // the first tap clears the default key (volume down), the second listens for a new one
        settings.findViewById(R.id.fm_map_hardware_btn_map_ptt).performClick();
        settings.findViewById(R.id.fm_map_hardware_btn_map_ptt).performClick();
        // a third tap cancels the listening, and the next-channel key can be mapped again
        settings.findViewById(R.id.fm_map_hardware_btn_map_ptt).performClick();
        // Listening for a push-to-talk key disables the next-channel button, so it is enabled
        // again only once the listening is cancelled.
        assertTrue(settings.findViewById(R.id.fm_map_hardware_btn_map_next_channel).isEnabled());
        // The fourth tap listens again, and the F1 press and release that follow become the mapped
        // push-to-talk key.
        settings.findViewById(R.id.fm_map_hardware_btn_map_ptt).performClick();
        key(settings, KeyEvent.ACTION_DOWN, 0, 0);
        key(settings, KeyEvent.ACTION_UP, 0, 0);
        host.back();
        // Two back presses are needed to get from the key mapping to the main screen.
        host.back();
        assertTrue(host.current() == main);

        // Clears the sounds played during setup, such as tone previews, so the order checks see
        // only the talk.
        played.clear();
        hold(main, 1500);
        // the chosen start tone before the talk, the chosen stop tone after it
        assertTrue(host.await(() -> played.contains(raw(R.raw.sound_opt_typewriter)), 5000));
        int start = played.indexOf(raw(R.raw.sound_opt_tweet));
        assertTrue(start >= 0 && start < played.indexOf(raw(R.raw.sound_opt_typewriter)));
        // sources is never cleared, so index 0 is the first audio record created in the test;
        // spinner position 1 must give VOICE_RECOGNITION.
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, (int) sources.get(0));

        // a tap shorter than a second plays the error tone instead
        played.clear();
        hold(main, 300);
        assertTrue(host.await(() -> played.contains(raw(R.raw.sound_opt_stop_recording_plus_7p5_db)), 5000));
        // Waits past the 500 ms sound length so that a late stop tone would be caught.
        host.elapse(500);
        assertFalse(played.contains(raw(R.raw.sound_opt_typewriter)));
    }

    /** What the media player is given for a raw sound of the app. */
    private DataSource raw(int id) {
        // Rebuilds the raw@offset string that the descriptor transform gives for this resource, so
        // it compares equal to the logged source.
        return DataSource.toDataSource("raw@" + host.app.getResources().openRawResourceFd(id).getStartOffset());
    }

    /** Holds the device's F1 key for the given time, as a user talks with it. */
    private void hold(Activity a, long millis) throws InterruptedException {
        // A second down with repeat 1 and FLAG_LONG_PRESS follows the first, as a held key sends
        // them.
        key(a, KeyEvent.ACTION_DOWN, 0, 0);
        key(a, KeyEvent.ACTION_DOWN, 1, KeyEvent.FLAG_LONG_PRESS);
        host.elapse(millis);
        key(a, KeyEvent.ACTION_UP, 0, 0);
    }

    /** The device's F1 key. */
    private void key(Activity a, int action, int repeat, int flags) {
        // Down time and event time are both the current uptime.
        long t = SystemClock.uptimeMillis();
        a.dispatchKeyEvent(new KeyEvent(t, t, action, KeyEvent.KEYCODE_F1, repeat, 0, 0, 0, flags));
        // Runs pending work so the key's effects take place before the next event.
        host.run();
    }
}
