/*
 * Wraps a native codec handle from the codec2 library. init creates a handle for a mode and caches
 * that mode's frame sizes. encode and decode convert little-endian 16-bit PCM bytes to and from
 * short arrays around the native calls, and destroy frees the handle. The no-argument constructor
 * creates no handle, so init must run before encode or decode.
 */
package com.alvotec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Codec2 implements Codec {

    /**
     * Native handle; 0 means none exists, which both init variants and destroy rely on.
     */
    private long mConnection;
    private int sampleSize;
    private int outputSize;


    static {
        System.loadLibrary("codec2");
    }

    public Codec2(int mode) {
        init(mode);
    }

    public Codec2() {

    }

    @Override
    public void init() {
        // Frees any earlier handle before replacing it, so calling init again does not leave the
        // old one allocated.
        if (mConnection != 0) destroy(mConnection);
        // The default mode is MODE_2400, whose number is 1.
        mConnection = create(Codec2Mode.MODE_2400.value);
        sampleSize = getSamplesPerFrame(mConnection);
        outputSize = getBitsSize(mConnection);
    }

    @Override
    public void init(int mode) {
        if (mConnection != 0) destroy(mConnection);
        mConnection = create(mode);
        sampleSize = getSamplesPerFrame(mConnection);
        outputSize = getBitsSize(mConnection);
    }

    @Override
    public int encode(byte[] samples, byte[] bits) {
        // Each pair of bytes becomes one short, so an odd trailing byte is dropped; for example,
        // 321 bytes give 160 samples.
        short[] sample_shorts = new short[samples.length/2];
        ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sample_shorts);
        return encode(mConnection, sample_shorts, bits);
    }

    @Override
    public int decode(byte[] bits, byte[] samples) {
        short[] sample_shorts = new short[samples.length/2];
        // Native code fills the shorts first, and only then are they written back into samples as
        // little-endian byte pairs.
        int decodedByte = decode(mConnection, sample_shorts, bits);
        ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sample_shorts);
        return decodedByte;
    }

    @Override
    public Codec get() {
        return this;
    }

    @Override
    public CodecConfig getConfiguration() {
        CodecConfig config = new CodecConfig(sampleSize , outputSize );
        return config;
    }

    @Override
    public int destroy() {
        int result = destroy(mConnection);
        // Zeroing the handle keeps a later init from destroying it a second time.
        mConnection = 0;
        return result;
    }

    private static native long create(int mode);

    private static native int decode(long connection, short[] samples, byte[] bits);

    public static native int destroy(long connection);

    private static native int encode(long connection, short[] samples, byte[] bits);

    public static native int getBitsSize(long connection);

    private static native int getSamplesPerFrame(long connection);

}
