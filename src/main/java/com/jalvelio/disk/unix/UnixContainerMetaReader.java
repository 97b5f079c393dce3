package com.jalvelio.disk.unix;

/**
 * Reads the metadata of the folders of a Unix file system that a backup keeps beside their entries.
 */
public interface UnixContainerMetaReader {
}
