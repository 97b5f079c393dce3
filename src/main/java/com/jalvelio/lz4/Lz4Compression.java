/*
 * Loads a native library in the constructor so that the native compress and decompress methods can
 * be called, and computes the output-size bound in plain Java.
 */
package com.jalvelio.lz4;

import com.jalvelio.common.NativeUtils;

public class Lz4Compression implements BlockCompression {

    public Lz4Compression() {
        NativeUtils.loadCrossPlatformLibrary("lz4");
    }

    @Override
    public int getMaxCompressedSize(int length) { //input size
        // For length 1000: max(5, 8) + 1000 + 4 = 1012.
        return Math.max((int) (length * 0.005), 8) + length + 4;
    }

    @Override
    public native int compress(byte[] srcBuf, int srcOffset, int srcLen, byte[] dstBuf, int dstOffset);

    @Override
    public native int decompress(byte[] srcBuf, int srcOffset, int srcLen, byte[] dstBuf, int dstOffset);
}
