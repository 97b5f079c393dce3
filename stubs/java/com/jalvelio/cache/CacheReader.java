// Stand-in for the backup engine: reads the entries of a cache file written by CacheWriter, in
// the order they were written.
package com.jalvelio.cache;

import com.jalvelio.common.hash.HashType;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Path;

public class CacheReader implements Closeable {

    private final RandomAccessFile file;
    private CacheEntryReader current;

    public CacheReader(Path path) throws IOException {
        this.file = new RandomAccessFile(path.toFile(), "r");
    }

    /**
     * Skips what is left of the entry read before.
     *
     * @return The next entry, null at the end of the file.
     */
    public CacheEntryReader readEntry() {
        try {
            if (current != null) {
                current.skipRest();
            }
            if (file.getFilePointer() >= file.length()) {
                current = null;
            } else {
                current = new CacheEntryReader(file, file.readInt(), HashType.values()[file.readByte()], file.readInt());
            }
            return current;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
