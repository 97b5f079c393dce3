package com.jalvelio.disk.unix;

/**
 * Makes a new item metadata reader for each storage system.
 */
public interface UnixItemMetaReaderFactory {

    /**
     * Each call gives a new reader, so no reader's state is shared between storage systems.
     */
    UnixItemMetaReader create();
}
