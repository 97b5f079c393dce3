// Stand-in for the backup engine: writes the records of one cache entry; closing it ends the entry.
package com.jalvelio.cache;

import com.jalvelio.common.hash.Hash;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheEntryWriter implements AutoCloseable {

    private final RandomAccessFile file;

    CacheEntryWriter(RandomAccessFile file) {
        this.file = file;
    }

    public void writeFootprint(Hash footprint) throws IOException {
        file.writeByte(CacheWriter.FOOTPRINT);
        file.write(footprint.getValue());
    }

    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    /**
     * Records a position in the cache file that the entry refers to.
     */
    public void writeReference(long position) throws IOException {
        file.writeByte(CacheWriter.REFERENCE);
        file.writeLong(position);
    }

    @Override
    public void close() throws IOException {
        file.writeByte(CacheWriter.END);
    }
}
