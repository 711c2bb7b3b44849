/* JNI glue standing in for the native library codec2 of com.alvotec.Codec2, over the system libcodec2. */
#include <jni.h>
#include <stdint.h>
#include <codec2/codec2.h>

#define F(name) Java_com_alvotec_Codec2_##name
#define C2(h) ((struct CODEC2 *)(intptr_t)(h))

JNIEXPORT jlong JNICALL F(create)(JNIEnv *e, jclass c, jint mode) { return (jlong)(intptr_t)codec2_create(mode); }
JNIEXPORT jint JNICALL F(destroy)(JNIEnv *e, jclass c, jlong h) { codec2_destroy(C2(h)); return 0; }
JNIEXPORT jint JNICALL F(getSamplesPerFrame)(JNIEnv *e, jclass c, jlong h) { return codec2_samples_per_frame(C2(h)); }
JNIEXPORT jint JNICALL F(getBitsSize)(JNIEnv *e, jclass c, jlong h) { return codec2_bytes_per_frame(C2(h)); }

/* Codes as many whole frames as both arrays hold; returns the bytes written. */
JNIEXPORT jint JNICALL F(encode)(JNIEnv *e, jclass c, jlong h, jshortArray samples, jbyteArray bits) {
    int spf = codec2_samples_per_frame(C2(h)), bpf = codec2_bytes_per_frame(C2(h));
    int n = (*e)->GetArrayLength(e, samples) / spf, m = (*e)->GetArrayLength(e, bits) / bpf, i;
    if (m < n) n = m;
    jshort *s = (*e)->GetShortArrayElements(e, samples, NULL);
    jbyte *b = (*e)->GetByteArrayElements(e, bits, NULL);
    for (i = 0; i < n; i++) codec2_encode(C2(h), (unsigned char *)b + i * bpf, s + i * spf);
    (*e)->ReleaseShortArrayElements(e, samples, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, bits, b, 0);
    return n * bpf;
}

/* Decodes as many whole frames as both arrays hold; returns the samples written. */
JNIEXPORT jint JNICALL F(decode)(JNIEnv *e, jclass c, jlong h, jshortArray samples, jbyteArray bits) {
    int spf = codec2_samples_per_frame(C2(h)), bpf = codec2_bytes_per_frame(C2(h));
    int n = (*e)->GetArrayLength(e, samples) / spf, m = (*e)->GetArrayLength(e, bits) / bpf, i;
    if (m < n) n = m;
    jshort *s = (*e)->GetShortArrayElements(e, samples, NULL);
    jbyte *b = (*e)->GetByteArrayElements(e, bits, NULL);
    for (i = 0; i < n; i++) codec2_decode(C2(h), s + i * spf, (unsigned char *)b + i * bpf);
    (*e)->ReleaseShortArrayElements(e, samples, s, 0);
    (*e)->ReleaseByteArrayElements(e, bits, b, JNI_ABORT);
    return n * spf;
}
