/*
 * Checks push-to-talk end to end and supplies audio helpers that other tests use. The app's
 * microphone is fed a 440 Hz tone while the talk button is held for two seconds. The peer must
 * then see a start for channel 101, audio packages whose frames decode with the app's codec back
 * to about 440 Hz, and a stop. voice and talk build and send such a stream from a peer, and decode
 * and pitch turn received packages back into PCM and measure its frequency.
 */
package com.garderio.voiceping;

import android.view.MotionEvent;
import android.view.View;

import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.codec.CodecSelector;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PushToTalkJobTest extends JobTest {
    @Test
    public void holdingTheTalkButtonSendsTheMicrophoneToTheChannel() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        MessageActivity chat = open(main, "2_101");
        View talk = chat.findViewById(R.id.fm_voice_rl_voice_input);
        touch(talk, MotionEvent.ACTION_DOWN);
        host.elapse(2000);
        touch(talk, MotionEvent.ACTION_UP);
        host.elapse(500);
        // The start frame carries the channel the voice went to, the one opened as 2_101.
        assertEquals(101, bob.next(MessageType.StartTalking).receiveChannelId);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Five packages are decoded in order onto one PCM buffer, giving a stretch long enough to
        // measure.
        for (int i = 0; i < 5; i++) decode(bob.next(MessageType.Audio).payload, pcm);
        // The 20 Hz tolerance allows for codec loss and for the coarseness of counting zero
        // crossings.
        assertEquals(440, pitch(pcm.toByteArray()), 20);
        bob.next(MessageType.StopTalking);
    }

    /** Decodes a voice package, frames of the app's codec, onto the PCM. */
    static void decode(byte[] audio, ByteArrayOutputStream pcm) {
        // Walks the package one encoded frame of ENCODER_SIZE bytes at a time.
        for (int f = 0; f < audio.length; f += AudioParams.ENCODER_SIZE) {
            byte[] raw = new byte[AudioParams.FRAME_SIZE * 2];
            // decode returns a count of 16-bit samples, so twice that is the number of bytes to
            // append.
            pcm.write(raw, 0, 2 * CodecSelector.getInstance().decode(Arrays.copyOfRange(audio, f, f + AudioParams.ENCODER_SIZE), raw));
        }
    }

    /** The peer talks to a user (1) or channel (2): a start, the voice in packages of five frames in real time, a stop. */
    static void talk(Peer peer, int channelType, int to, byte[] voice) throws InterruptedException {
        int me = peer.user.getId();
        peer.send(Peer.MH.createStartRecordMessage(me, to, channelType, System.currentTimeMillis()));
        // Sends 200 encoded bytes every 100 ms, pacing the stream as a live talker would.
        for (int i = 0; i < voice.length; i += 200) {
            peer.send(Peer.MH.createAudioMessage(me, to, channelType, Arrays.copyOfRange(voice, i, i + 200), 200));
            Thread.sleep(100);
        }
        peer.send(Peer.MH.createStopRecordMessage(me, to, channelType));
    }

    /** Frames of a sine tone encoded with the app's codec, as a client sends them. */
    static byte[] voice(double hz, int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // t counts samples across all frames, so the sine's phase runs on without a jump at frame
        // edges.
        for (int f = 0, t = 0; f < frames; f++) {
            byte[] raw = new byte[AudioParams.FRAME_SIZE * 2], encoded = new byte[AudioParams.ENCODER_SIZE];
            for (int i = 0; i < raw.length; i += 2, t++) {
                // An amplitude of 8000 keeps the tone well inside the 16-bit range.
                short s = (short) (8000 * Math.sin(2 * Math.PI * hz * t / AudioParams.SAMPLE_RATE));
                // Stored little-endian: low byte first, then high byte.
                raw[i] = (byte) s;
                raw[i + 1] = (byte) (s >> 8);
            }
            CodecSelector.getInstance().encode(raw, encoded);
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }

    /** The frequency of 16-bit PCM at the app's rate, from its zero crossings, after the first 0.1 s. */
    static double pitch(byte[] pcm) {
        // Skips the first tenth of a second (SAMPLE_RATE / 10 samples) so start-up transients are
        // not counted; n is the number of samples.
        int from = AudioParams.SAMPLE_RATE / 10, n = pcm.length / 2, crossings = 0;
        for (int i = from + 1; i < n; i++) if ((sample(pcm, i - 1) < 0) != (sample(pcm, i) < 0)) crossings++;
        // Each cycle crosses zero twice: 88 crossings over a tenth of a second of samples give 44
        // cycles in 0.1 s, that is 440 Hz.
        return crossings / 2.0 * AudioParams.SAMPLE_RATE / (n - from);
    }

    private static short sample(byte[] pcm, int i) {
        // Masks the low byte to stop sign extension, while the shifted high byte keeps the
        // sample's sign.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
}
