// Stand-in for the backup engine: reads the footprints of one cache entry. The plain reader does
// not follow a reference record to the footprints of another entry.
package com.jalvelio.cache;

import com.jalvelio.common.hash.HashType;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheEntryReader {

    private final RandomAccessFile file;
    private final int itemId;
    private final HashType hashType;
    private final int blockSize;
    private boolean ended;

    CacheEntryReader(RandomAccessFile file, int itemId, HashType hashType, int blockSize) {
        this.file = file;
        this.itemId = itemId;
        this.hashType = hashType;
        this.blockSize = blockSize;
    }

    public int getItemId() {
        return itemId;
    }

    public HashType getHashType() {
        return hashType;
    }

    public int getBlockSize() {
        return blockSize;
    }

    /**
     * Reads the next footprint into the buffer of 16 bytes.
     *
     * @return The buffer, null after the last footprint.
     */
    public byte[] readFootprint(byte[] buffer) throws IOException {
        while (!ended) {
            int record = file.readByte();
            if (record == CacheWriter.FOOTPRINT) {
                file.readFully(buffer);
                return buffer;
            } else if (record == CacheWriter.REFERENCE) {
                file.readLong();
            } else {
                ended = true;
            }
        }
        return null;
    }

    void skipRest() throws IOException {
        byte[] buffer = new byte[16];
        while (readFootprint(buffer) != null) {
            // skipped
        }
    }
}
