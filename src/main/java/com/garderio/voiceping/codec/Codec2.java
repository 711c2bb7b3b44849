/*
 * Exposes the com.alvotec.Codec2 superclass as a Codec through one lazily built instance; encode
 * and decode are inherited, and the mode comes from an integer resource.
 */
package com.garderio.voiceping.codec;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;

/**
 * Codec2 instance
 */
public class Codec2 extends com.alvotec.Codec2 implements Codec {
    private static class Loader {
        private static final Codec2 instance = new Codec2();
    }

    public static Codec2 getInstance() {
        return Loader.instance;
    }

    private Codec2() {
        super(VoiceOverApplication.getContext().getResources().getInteger(R.integer.mode));
    }
}
