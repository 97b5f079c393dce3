package com.jalvelio.disk;

/**
 * Makes the readers of the entries under the mount points of a storage system.
 */
public interface MountInputFactory {
}
