/*
 * Wraps a native Opus encoder and decoder through JNI for one sample rate and channel count,
 * shared as a single lazily created instance. Loading the native library in the static block binds
 * every native method before first use. The constructor creates both native handles, and each
 * later native call takes one of them as its first argument. It also configures the encoder,
 * taking the bitrate from an integer resource. The Codec methods handle one AudioParams.FRAME_SIZE
 * frame using whole arrays. The longer overloads take explicit offsets and lengths, and destroy
 * frees both handles.
 */
package com.garderio.voiceping.codec;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;

public class Opus implements Codec {

    static {
        // If loading fails, class initialization throws, and no Opus can be created.
        System.loadLibrary("myopus-fadil");
    }

    public static final int OPUS_AUTO = -1000;
    public static final int MAX_PACKET = 1276;

    public static final int BANDWIDTH_NARROWBAND = 1101;
    public static final int BANDWIDTH_MEDIUMBAND = 1102;
    public static final int BANDWIDTH_WIDEBAND = 1103;
    public static final int BANDWIDTH_SUPERWIDEBAND = 1104;
    public static final int BANDWIDTH_FULLBAND = 1105;

    public static final int INVALID_PACKET = -4;
    public static final int OPUS_OK = 0;

    /**
     * Native handles are opaque longs owned by this instance from construction until destroy.
     */
    private long decoder;
    private long encoder;

    int sampleRate;
    int channel;

    private static Opus opus = null;

    /**
     * The first call fixes the parameters, and later calls ignore their arguments. For example,
     * getCodec(8000, 1) then getCodec(16000, 2) both return the 8000 Hz mono codec. In this
     * document it is reached from CodecSelector's synchronized getInstance.
     */
    public static Opus getCodec(int sampleRate, int channel) {
        if (opus == null) {
            opus = new Opus(sampleRate, channel);
        }

        return opus;
    }

    /**
     * The encoder handle must exist before the set calls that take it. The set calls' return codes
     * are discarded, so a rejected setting goes unnoticed here.
     */
    private Opus(int sampleRate, int channel) {
        this.sampleRate = sampleRate;
        this.channel = channel;
        encoder = encoder_create(sampleRate, channel);
		encoder_set_vbr(encoder, 0);
        decoder = decoder_create(sampleRate, channel);
        encoder_set_bitrate(encoder, VoiceOverApplication.getIntegerResource(R.integer.bitrate));
    }


    public int decode(byte[] encoded, int offset, int length, byte[] raw, int rawOffset, int rawSize, int
            useInBandFEC) {
        return decode(decoder, encoded, offset, length, raw, rawOffset, rawSize, useInBandFEC);
    }

    public int encode(byte[] raw, int offset, int rawSize, byte[] encoded, int encodedOffset, int encodedLength) {
        return encode(encoder, raw, offset, rawSize, encoded, encodedOffset, encodedLength);
    }

    /**
     * Both handle fields keep their old values, and getCodec still returns this instance, so no
     * encode or decode may run after this call.
     */
    public void destroy() {
        encoder_destroy(encoder);
        decoder_destroy(decoder);
    }

    /**
     * Both results are discarded. The calls only make a missing native binding fail at this point,
     * by throwing, rather than later.
     */
    public void assertOpusIsFunctional() {
        final int channelCount = 1;
        decoder_get_size(channelCount);
        encoder_get_size(channelCount);
    }


    private native int decode(long decoder, byte[] encoded, int offset, int length, byte[] raw, int rawOffset , int
            rawSize, int useInBandFEC);

    private native int encode(long encoder, byte[] raw, int offset, int rawSize, byte[] encoded, int encodedOffset, int
            encodedLength);

    private native long decoder_create(int sampleRate, int channel);

    private native void decoder_destroy(long decoder);

    private native int decoder_get_nb_samples(long decoder, byte[] array, int offset, int length);

    private native int decoder_get_size(int channel);

    private native long encoder_create(int sampleRate, int channel);

    private native void encoder_destroy(long encoder);

    private native int encoder_get_bandwidth(long encoder);

    private native int encoder_get_bitrate(long encoder);

    private native int encoder_get_complexity(long encoder);

    private native int encoder_get_dtx(long encoder);

    private native int encoder_get_inband_fec(long encoder);

    private native int encoder_get_size(int channel);

    private native int encoder_get_vbr(long encoder);

    private native int encoder_get_vbr_constraint(long encoder);

    private native int encoder_set_bandwidth(long encoder, int bandwidth);

    private native int encoder_set_bitrate(long encoder, int bitrate);

    private native int encoder_set_complexity(long encoder, int complexity);

    private native int encoder_set_dtx(long encoder, int dtx);

    private native int encoder_set_force_channels(long encoder, int channels);

    private native int encoder_set_inband_fec(long encoder, int inband_fec);

    private native int encoder_set_max_bandwidth(long encoder, int bandwidth);

    private native int encoder_set_packet_loss_perc(long encoder, int loss);

    private native int encoder_set_vbr(long encoder, int vbr);

    private native int encoder_set_vbr_constraint(long encoder, int vbr);

    private native int packet_get_bandwidth(byte[] packet, int offset);

    private native int packet_get_nb_channels(byte[] packet, int offset);

    private native int packet_get_nb_frames(byte[] packet, int offset, int length);

    @Override
    public int encode(byte[] raw, byte[] encoded) {
        // Uses the shared instance, which is this one. Reads exactly AudioParams.FRAME_SIZE from
        // raw starting at 0, and lets the output fill all of encoded.
        return opus.encode(raw, 0, AudioParams.FRAME_SIZE, encoded, 0, encoded.length);
    }

    @Override
    public int decode(byte[] encoded, byte[] raw) {
        // Treats the whole encoded array as one packet, so it must be sized to the packet. In-band
        // FEC is off (0), and output is capped at AudioParams.FRAME_SIZE.
        return opus.decode(encoded, 0, encoded.length, raw, 0, AudioParams.FRAME_SIZE, 0);
    }
}
