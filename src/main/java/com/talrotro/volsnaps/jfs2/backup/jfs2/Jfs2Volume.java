/*
 * Immutable value describing a mounted JFS2 volume: its name, mount path, size in blocks and
 * whether internal snapshots are possible. Identity is all four fields together, so a remount at
 * another path, or a resize, gives an unequal value.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2;

import java.nio.file.Path;
import java.util.Objects;

public class Jfs2Volume {
    private final String name;
    private final Path mountPoint;
    /**
     * Size is counted in filesystem blocks, not bytes.
     */
    private final long sizeBlocks;
    /**
     * Tells callers whether Jfs2.createInternalSnapshot is usable for this volume or an external
     * snapshot must be used.
     */
    private final boolean internalSnapshotSupported;

    /**
     * @param name The name of the volume
     * @param mountPoint The current mount point (location in the filesystem)
     * @param sizeBlocks The size of the volume, in blocks
     * @param internalSnapshotSupported Whether this volume is capable of creating internal snapshots.
     */
    public Jfs2Volume(final String name,
                      final Path mountPoint,
                      final long sizeBlocks,
                      final boolean internalSnapshotSupported) {
        this.name = name;
        this.mountPoint = mountPoint;
        this.sizeBlocks = sizeBlocks;
        this.internalSnapshotSupported = internalSnapshotSupported;
    }

    public String getName() {
        return name;
    }

    public Path getMountPoint() {
        return mountPoint;
    }

    public long getSizeBlocks() {
        return sizeBlocks;
    }

    public boolean isInternalSnapshotSupported() {
        return internalSnapshotSupported;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Jfs2Volume that = (Jfs2Volume) o;
        return sizeBlocks == that.sizeBlocks &&
            internalSnapshotSupported == that.internalSnapshotSupported &&
            Objects.equals(name, that.name) &&
            Objects.equals(mountPoint, that.mountPoint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, mountPoint, sizeBlocks, internalSnapshotSupported);
    }

    @Override
    public String toString() {
        return "Jfs2Volume{" +
            "name='" + name + '\'' +
            ", mountPoint='" + mountPoint + '\'' +
            ", sizeBlocks=" + sizeBlocks +
            ", internalSnapshotSupported=" + internalSnapshotSupported +
            '}';
    }
}
