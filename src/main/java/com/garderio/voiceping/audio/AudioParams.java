package com.garderio.voiceping.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Audio format shared by the recorder, the codecs and the player: 16-bit mono PCM in 20 ms frames.
 */
public class AudioParams {
    /** 8 kHz suits both Opus and Codec2. */
    public static final int SAMPLE_RATE = 8000;
    public static final int MILLISECOND_PER_FRAME = 20;
    /** Samples per frame: 160 at 8 kHz. */
    public static final int FRAME_SIZE = SAMPLE_RATE * MILLISECOND_PER_FRAME / 1000;
    /** Bytes of one encoded frame: the encoder runs at the constant R.integer.bitrate, 16 kbit/s over 20 ms. */
    public static final int ENCODER_SIZE = 40;
    public static final int RECORD_MIN_BUFFER_SIZE = Math.max(FRAME_SIZE * 2 * 4,
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
}
