/*
 * Common contract for encoding raw audio into a caller-supplied buffer and decoding it back, each
 * returning an int result.
 */
package com.garderio.voiceping.codec;

/**
 * Codec interface
 */
public interface Codec {
    int encode(byte[] raw, byte[] encoded);
    int decode(byte[] encoded, byte[] raw);
}
