package com.jalvelio.disk;

/**
 * Makes the writers of the entries under the mount points of a storage system.
 */
public interface MountOutputFactory {
}
