package com.jalvelio.disk.unix.output;

/**
 * Writes back the metadata of the folders that a restore puts on a Unix file system.
 */
public interface UnixContainerMetaWriter {
}
