/*
 * Checks the native Opus and Codec 2 wrappers by encoding FRAMES frames of a synthetic buzz one at
 * a time and decoding each frame back. A round trip passes when the output has the input's length
 * and its mean energy, ignoring the first three frames, is within a factor of four of the input's.
 * The selector test only checks that CodecSelector returns one of the two codec instances.
 */
package com.garderio.voiceping.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderio.voiceping.audio.AudioParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/** Encodes a voiced-like tone frame by frame with the native codecs and decodes it back. */
@RunWith(RobolectricTestRunner.class)
public class CodecRoundTripTest {

    private static final int FRAMES = 12;

    /** 16-bit little-endian PCM of a 200 Hz buzz (harmonics up to 4 kHz), like a voiced sound. */
    private static byte[] tone(int samples, int rate) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            double v = 0;
            // Harmonics are added while they stay below both 4 kHz and half the rate; at 8000 Hz
            // the limit is 4000, so k runs from 1 to 19 (200 to 3800 Hz), each with amplitude 1/k.
            for (int k = 1; k * 200 < Math.min(4000, rate / 2); k++) {
                v += Math.sin(2 * Math.PI * k * 200 * i / rate) / k;
            }
            // The 1/k partial sum peaks below about 2, so 3000*v stays well inside the 16-bit
            // range and the cast does not wrap.
            b.putShort((short) (3000 * v));
        }
        return b.array();
    }

    /** Mean square of the samples after the first skip bytes (the codecs need a few frames to settle). */
    private static double energy(byte[] pcm, int skip) {
        // skip is counted in bytes; wrapping from that offset and viewing the rest as
        // little-endian shorts reads only the samples after it.
        ShortBuffer s = ByteBuffer.wrap(pcm, skip, pcm.length - skip).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double e = 0;
        int n = s.remaining();
        for (int i = 0; i < n; i++) {
            e += s.get(i) * (double) s.get(i);
        }
        return e / n;
    }

    private static void assertSimilar(byte[] in, byte[] out, int frameBytes) {
        assertEquals(in.length, out.length);
        // Three frames are skipped so that each codec can settle; the bounds of 0.25 to 4 allow
        // level changes but catch silent or blown-up output.
        double ratio = energy(out, 3 * frameBytes) / energy(in, 3 * frameBytes);
        assertTrue("energy ratio " + ratio, ratio > 0.25 && ratio < 4);
    }

    @Test
    public void selectorPicksOneOfTheCodecs() {
        Codec codec = CodecSelector.getInstance();
        assertTrue(codec == Opus.getCodec(AudioParams.SAMPLE_RATE, 1) || codec == Codec2.getInstance());
    }

    @Test
    public void opusRoundTrip() {
        Opus opus = Opus.getCodec(AudioParams.SAMPLE_RATE, 1);
        int frameBytes = AudioParams.FRAME_SIZE * 2;
        byte[] in = tone(FRAMES * AudioParams.FRAME_SIZE, AudioParams.SAMPLE_RATE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < FRAMES; f++) {
            byte[] encoded = new byte[frameBytes];
            int n = opus.encode(Arrays.copyOfRange(in, f * frameBytes, (f + 1) * frameBytes), encoded);
            // The encoded buffer is one raw frame long, and Opus must return fewer bytes than
            // that, which means it actually compressed the frame.
            assertTrue("encoded size " + n, n > 0 && n < frameBytes);
            byte[] raw = new byte[frameBytes];
            // decode returns a sample count, which must be exactly one frame.
            assertEquals(AudioParams.FRAME_SIZE, opus.decode(Arrays.copyOf(encoded, n), raw));
            out.write(raw, 0, raw.length);
        }
        assertSimilar(in, out.toByteArray(), frameBytes);
    }

    @Test
    public void codec2RoundTrip() {
        Codec2 codec2 = Codec2.getInstance();
        // A raw frame is getSampleSize bytes and an encoded frame is getDecodeSize bytes.
        int frameBytes = codec2.getConfiguration().getSampleSize();
        int bitsBytes = codec2.getConfiguration().getDecodeSize();
        // Samples are 2 bytes each, so frameBytes / 2 samples fill one raw frame.
        byte[] in = tone(FRAMES * frameBytes / 2, 8000); // Codec 2 works at 8 kHz
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < FRAMES; f++) {
            byte[] bits = new byte[bitsBytes];
            assertEquals(bitsBytes, codec2.encode(Arrays.copyOfRange(in, f * frameBytes, (f + 1) * frameBytes), bits));
            byte[] raw = new byte[frameBytes];
            // Decoding returns samples, which is half the raw frame's bytes.
            assertEquals(frameBytes / 2, codec2.decode(bits, raw));
            out.write(raw, 0, raw.length);
        }
        assertSimilar(in, out.toByteArray(), frameBytes);
    }
}
