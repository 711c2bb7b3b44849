/*
 * Chooses the single Codec the app uses from the codec string resource, once, and caches it.
 * "opus" yields the shared Opus instance at AudioParams.SAMPLE_RATE with one channel, and "codec2"
 * yields the Codec2 singleton.
 */
package com.garderio.voiceping.codec;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;

/**
 * Codec selector based on the codec string resource
 */
public class CodecSelector implements Codec {

    private static Codec instance = null;

    private CodecSelector() {
    }


    /**
     * Synchronized, so concurrent first calls make one choice. Names match case-insensitively. Any
     * other name leaves instance null, returns null, and is looked up again on the next call.
     */
    public static synchronized Codec getInstance() {
        if (instance == null) {
            String codecName = VoiceOverApplication.getStringResource(R.string.codec);
            if (codecName.equalsIgnoreCase("opus")) {
                instance = Opus.getCodec(AudioParams.SAMPLE_RATE, 1);
            } else if (codecName.equalsIgnoreCase("codec2")) {
                instance = Codec2.getInstance();
            }
        }
        return instance;
    }


    @Override
    public int encode(byte[] raw, byte[] encoded) {
        return 0;
    }

    @Override
    public int decode(byte[] encoded, byte[] raw) {
        return 0;
    }
}
