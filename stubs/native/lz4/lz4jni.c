/*
 * Stand-in for the JNI glue of the library lz4-linux-x64 (liblz4-linux-x64.so), which
 * com.jalvelio.lz4.Lz4Compression loads: compress and decompress run Debian's liblz4 (LZ4 block
 * format) on the Java arrays.
 */
#include <jni.h>
#include <lz4.h>

/* Compresses srcLen bytes at srcOffset into dstBuf at dstOffset; returns the compressed size,
 * 0 when they do not fit into the rest of dstBuf. */
JNIEXPORT jint JNICALL Java_com_jalvelio_lz4_Lz4Compression_compress(JNIEnv *env, jobject self,
        jbyteArray srcBuf, jint srcOffset, jint srcLen, jbyteArray dstBuf, jint dstOffset)
{
    jint capacity = (*env)->GetArrayLength(env, dstBuf) - dstOffset;
    char *src = (*env)->GetPrimitiveArrayCritical(env, srcBuf, NULL);
    char *dst = (*env)->GetPrimitiveArrayCritical(env, dstBuf, NULL);
    jint result = LZ4_compress_default(src + srcOffset, dst + dstOffset, srcLen, capacity);
    (*env)->ReleasePrimitiveArrayCritical(env, dstBuf, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, srcBuf, src, JNI_ABORT);
    return result;
}

/* Decompresses srcLen bytes at srcOffset into dstBuf at dstOffset; returns the decompressed
 * size, negative when the input is not a valid block or does not fit into the rest of dstBuf. */
JNIEXPORT jint JNICALL Java_com_jalvelio_lz4_Lz4Compression_decompress(JNIEnv *env, jobject self,
        jbyteArray srcBuf, jint srcOffset, jint srcLen, jbyteArray dstBuf, jint dstOffset)
{
    jint capacity = (*env)->GetArrayLength(env, dstBuf) - dstOffset;
    char *src = (*env)->GetPrimitiveArrayCritical(env, srcBuf, NULL);
    char *dst = (*env)->GetPrimitiveArrayCritical(env, dstBuf, NULL);
    jint result = LZ4_decompress_safe(src + srcOffset, dst + dstOffset, srcLen, capacity);
    (*env)->ReleasePrimitiveArrayCritical(env, dstBuf, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, srcBuf, src, JNI_ABORT);
    return result;
}
