package com.jalvelio.disk;

/**
 * The volumes of the computer that a backup reads from.
 */
public interface StorageSystem {

    /**
     * Adds the network share with this root name, such as "\\server\share", to the volumes.
     */
    void addNetworkVolume(String rootName);
}
