package com.jalvelio.disk.unix;

import java.io.IOException;
import java.util.Optional;

/**
 * The status of a file as the Unix stat call gives it; times are in milliseconds since the epoch.
 */
public interface Stat {

    /**
     * The inode change time, not a creation time.
     */
    long getStatusChangeTime();

    long getLastModifiedTime();

    long getLastAccessedTime();

    long getSize();

    int getUid();

    int getGid();

    int getMode();

    /**
     * The device holding the file; with the inode number it tells files apart on the host.
     */
    DeviceNumber getDeviceNumber();

    /**
     * The device that a block or character device file stands for; empty for other files.
     */
    Optional<DeviceNumber> getRDeviceNumber();

    /**
     * The number of hard links to the file.
     */
    long getLinkCount();

    long getInodeNumber();

    boolean isBlockDevice();

    boolean isCharacterDevice();

    boolean isFifo();

    boolean isRegularFile();

    boolean isDirectory();

    boolean isSymbolicLink();

    /**
     * Stats the files of one platform.
     */
    interface Provider {
        Stat stat(String path) throws IOException;
    }

    interface DeviceNumber {
        int getMajor();

        int getMinor();
    }
}
