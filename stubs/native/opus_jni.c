/* JNI glue standing in for the native library myopus-fadil, over the system libopus. */
#include <jni.h>
#include <stdint.h>
#include <opus/opus.h>

#define F(name) Java_com_garderio_voiceping_codec_Opus_##name
#define ENC(h) ((OpusEncoder *)(intptr_t)(h))
#define DEC(h) ((OpusDecoder *)(intptr_t)(h))
#define SET(name, req) JNIEXPORT jint JNICALL F(encoder_1set_1##name)(JNIEnv *e, jobject o, jlong h, jint v) \
    { return opus_encoder_ctl(ENC(h), req(v)); }
#define GET(name, req) JNIEXPORT jint JNICALL F(encoder_1get_1##name)(JNIEnv *e, jobject o, jlong h) \
    { opus_int32 v = 0; int r = opus_encoder_ctl(ENC(h), req(&v)); return r == OPUS_OK ? v : r; }

JNIEXPORT jlong JNICALL F(encoder_1create)(JNIEnv *e, jobject o, jint rate, jint ch) {
    int err;
    return (jlong)(intptr_t)opus_encoder_create(rate, ch, OPUS_APPLICATION_VOIP, &err);
}

JNIEXPORT jlong JNICALL F(decoder_1create)(JNIEnv *e, jobject o, jint rate, jint ch) {
    int err;
    return (jlong)(intptr_t)opus_decoder_create(rate, ch, &err);
}

JNIEXPORT void JNICALL F(encoder_1destroy)(JNIEnv *e, jobject o, jlong h) { opus_encoder_destroy(ENC(h)); }
JNIEXPORT void JNICALL F(decoder_1destroy)(JNIEnv *e, jobject o, jlong h) { opus_decoder_destroy(DEC(h)); }
JNIEXPORT jint JNICALL F(encoder_1get_1size)(JNIEnv *e, jobject o, jint ch) { return opus_encoder_get_size(ch); }
JNIEXPORT jint JNICALL F(decoder_1get_1size)(JNIEnv *e, jobject o, jint ch) { return opus_decoder_get_size(ch); }

/* rawSize is the frame size in samples per channel; offsets are in bytes. */
JNIEXPORT jint JNICALL F(encode)(JNIEnv *e, jobject o, jlong h, jbyteArray raw, jint off, jint rawSize,
                                 jbyteArray enc, jint encOff, jint encLen) {
    jbyte *in = (*e)->GetByteArrayElements(e, raw, NULL);
    jbyte *out = (*e)->GetByteArrayElements(e, enc, NULL);
    jint n = opus_encode(ENC(h), (const opus_int16 *)(in + off), rawSize, (unsigned char *)out + encOff, encLen);
    (*e)->ReleaseByteArrayElements(e, raw, in, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, enc, out, 0);
    return n;
}

/* Returns the number of decoded samples per channel; a null packet asks for loss concealment. */
JNIEXPORT jint JNICALL F(decode)(JNIEnv *e, jobject o, jlong h, jbyteArray enc, jint off, jint len,
                                 jbyteArray raw, jint rawOff, jint rawSize, jint fec) {
    jbyte *in = enc ? (*e)->GetByteArrayElements(e, enc, NULL) : NULL;
    jbyte *out = (*e)->GetByteArrayElements(e, raw, NULL);
    jint n = opus_decode(DEC(h), in ? (unsigned char *)in + off : NULL, in ? len : 0,
                         (opus_int16 *)(out + rawOff), rawSize, fec);
    if (in) (*e)->ReleaseByteArrayElements(e, enc, in, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, raw, out, 0);
    return n;
}

JNIEXPORT jint JNICALL F(decoder_1get_1nb_1samples)(JNIEnv *e, jobject o, jlong h, jbyteArray a, jint off, jint len) {
    jbyte *p = (*e)->GetByteArrayElements(e, a, NULL);
    jint n = opus_decoder_get_nb_samples(DEC(h), (unsigned char *)p + off, len);
    (*e)->ReleaseByteArrayElements(e, a, p, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL F(packet_1get_1bandwidth)(JNIEnv *e, jobject o, jbyteArray a, jint off) {
    jbyte b = 0;
    (*e)->GetByteArrayRegion(e, a, off, 1, &b);
    return opus_packet_get_bandwidth((unsigned char *)&b);
}

JNIEXPORT jint JNICALL F(packet_1get_1nb_1channels)(JNIEnv *e, jobject o, jbyteArray a, jint off) {
    jbyte b = 0;
    (*e)->GetByteArrayRegion(e, a, off, 1, &b);
    return opus_packet_get_nb_channels((unsigned char *)&b);
}

JNIEXPORT jint JNICALL F(packet_1get_1nb_1frames)(JNIEnv *e, jobject o, jbyteArray a, jint off, jint len) {
    jbyte *p = (*e)->GetByteArrayElements(e, a, NULL);
    jint n = opus_packet_get_nb_frames((unsigned char *)p + off, len);
    (*e)->ReleaseByteArrayElements(e, a, p, JNI_ABORT);
    return n;
}

SET(bandwidth, OPUS_SET_BANDWIDTH)
SET(bitrate, OPUS_SET_BITRATE)
SET(complexity, OPUS_SET_COMPLEXITY)
SET(dtx, OPUS_SET_DTX)
SET(force_1channels, OPUS_SET_FORCE_CHANNELS)
SET(inband_1fec, OPUS_SET_INBAND_FEC)
SET(max_1bandwidth, OPUS_SET_MAX_BANDWIDTH)
SET(packet_1loss_1perc, OPUS_SET_PACKET_LOSS_PERC)
SET(vbr, OPUS_SET_VBR)
SET(vbr_1constraint, OPUS_SET_VBR_CONSTRAINT)
GET(bandwidth, OPUS_GET_BANDWIDTH)
GET(bitrate, OPUS_GET_BITRATE)
GET(complexity, OPUS_GET_COMPLEXITY)
GET(dtx, OPUS_GET_DTX)
GET(inband_1fec, OPUS_GET_INBAND_FEC)
GET(vbr, OPUS_GET_VBR)
GET(vbr_1constraint, OPUS_GET_VBR_CONSTRAINT)
