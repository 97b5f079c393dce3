package com.jalvelio.disk.unix;

/**
 * Reads the metadata of the entries of a Unix file system that a backup keeps beside their content.
 */
public interface UnixItemMetaReader {
}
