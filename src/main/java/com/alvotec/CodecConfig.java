/*
 * Holds per-frame sizes from the codec; the sample count is stored raw but reported in bytes.
 */
package com.alvotec;

public class CodecConfig {
    private int sampleSize;
    private int decodeSize;

    public CodecConfig(int sampleSize, int decodeSize) {
        this.sampleSize = sampleSize;
        this.decodeSize = decodeSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setDecodeSize(int outputSize) {
        this.decodeSize = outputSize;
    }

    /**
     * Doubles the count for 16-bit samples; for example, 160 samples read as 320 bytes.
     */
    public int getSampleSize() {
        return sampleSize * 2;
    }

    public int getDecodeSize() {
        return decodeSize;
    }
}
