/*
 * Frame codec contract: init selects a mode, encode and decode convert between sample and bit
 * buffers, and destroy releases the codec.
 */
package com.alvotec;

public interface Codec {
    void init();

    void init(int mode);

    int encode(byte[] samples, byte[] bits);

    int decode(byte[] bits, byte[] samples);

    Codec get();

    CodecConfig getConfiguration();

    int destroy();
}
