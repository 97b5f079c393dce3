package com.jalvelio.disk.unix;

import com.jalvelio.common.treepath.TreePath;

import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;

/**
 * Finds the mounts of a Unix host.
 */
public interface UnixMountPointFinder {

    /**
     * The result can go straight to getMountPoints, as UnixStorageSystem passes it.
     */
    SortedSet<UnixMountInfo> getMountPointInfoSet();

    /**
     * The mount points of these mounts that are volumes of their own.
     */
    Set<TreePath> getMountPoints(Set<UnixMountInfo> mountInfoSet);

    /**
     * What names the file system of the mount, such as its device.
     */
    Optional<String> getFilesystemId(UnixMountInfo mountInfo);
}
