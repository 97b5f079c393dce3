/*
 * Declares compression and decompression between byte array ranges at given offsets, plus a size
 * bound for preallocating compressed output.
 */
package com.jalvelio.lz4;

interface BlockCompression {
    public abstract int getMaxCompressedSize(int size);
    public abstract int compress(byte[] blockData, int offset, int length, byte[] compressed, int outputOffset);
    public abstract int decompress(byte[] blockData, int offset, int length, byte[] decompressed, int outputOffset);
}
