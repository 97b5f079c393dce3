// Stand-in for the backup engine: writes a backup's cache file, which keeps for each item of the
// index the footprints (MD5 hashes) of its content blocks, so the next backup can tell which
// blocks changed. An entry is its item id, hash type and block size, then its records: a
// footprint, or a reference to an earlier entry whose footprints it shares, then an end record.
package com.jalvelio.cache;

import com.jalvelio.common.hash.HashType;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;

public class CacheWriter implements Closeable {

    static final int END = 0;
    static final int FOOTPRINT = 1;
    static final int REFERENCE = 2;

    private final RandomAccessFile file;

    public CacheWriter(Path path) throws IOException {
        this.file = new RandomAccessFile(path.toFile(), "rw");
        file.setLength(0);
    }

    public CacheEntryWriter createEntryWriter(int itemId, HashType hashType, int blockSize) throws IOException {
        file.writeInt(itemId);
        file.writeByte(hashType.ordinal());
        file.writeInt(blockSize);
        return new CacheEntryWriter(file);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
