package com.talrotro.volsnaps.jfs2.backup.jfs2;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Access to the JFS2 volumes and snapshots on the host.
 */
public interface Jfs2 {
    /**
     * Gets the list of mounted volumes.
     * @return a {@link Collection} of {@link Jfs2Volume} objects
     * @throws Jfs2Exception if the mounted volumes cannot be enumerated.
     */
    Collection<Jfs2Volume> getMountedVolumes() throws Jfs2Exception;

    /**
     * Gets the list of snapshots.
     * @return a {@link Collection} of {@link Jfs2Snapshot} objects
     * @throws Jfs2Exception if the snapshots cannot be enumerated.
     */
    Collection<Jfs2Snapshot> getSnapshots() throws Jfs2Exception;

    /**
     * Prepares an internal snapshot.
     * @param volume the volume to snapshot
     * @param backupDate the date of the backup, which names the snapshot
     * @return a {@link Jfs2SnapshotFactory} that creates the snapshot
     */
    Jfs2SnapshotFactory createInternalSnapshot(Jfs2Volume volume, String backupDate);

    /**
     * Prepares an external snapshot.
     * @param volume the volume to snapshot
     * @param backupDate the date of the backup, which names the snapshot
     * @param mountPointRoot the folder under which the snapshot is mounted
     * @param percentSpace the size of the snapshot log, as a percentage of the volume size
     * @return a {@link Jfs2SnapshotFactory} that creates the snapshot
     */
    Jfs2SnapshotFactory createExternalSnapshot(Jfs2Volume volume, String backupDate, Path mountPointRoot, int percentSpace);

    /**
     * Prepares an external snapshot.
     * @param volume the volume to snapshot
     * @param backupDate the date of the backup, which names the snapshot
     * @param mountPointRoot the folder under which the snapshot is mounted
     * @param logicalVolume the logical volume that holds the snapshot
     * @return a {@link Jfs2SnapshotFactory} that creates the snapshot
     */
    Jfs2SnapshotFactory createExternalSnapshot(Jfs2Volume volume, String backupDate, Path mountPointRoot, String logicalVolume);
}
