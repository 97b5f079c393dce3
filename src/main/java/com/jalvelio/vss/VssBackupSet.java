package com.jalvelio.vss;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

/**
 * The VSS snapshot set of one backup. The volumes join it through
 * createMountPointRedirectionFunction before start; after the backup, the components that were
 * backed up are marked with setBackupSucceeded before done, and close removes the snapshots unless
 * they are kept.
 */
public interface VssBackupSet extends BackupSnapshotSet, AutoCloseable {

    /**
     * False for a set that takes no snapshots.
     */
    boolean isEnabled();

    /**
     * The id of this snapshot set.
     */
    UUID getId();

    /**
     * The unique name of the volume holding the path, such as "\\?\Volume{...}\".
     */
    String getVolumeNameForPath(String path) throws IOException;

    /**
     * Takes the unique volume name that getVolumeNameForPath returns.
     */
    boolean isVolumeSupported(String volumeName);

    /**
     * Adds the volume to the set, with the provider, or the default provider when null.
     */
    VssSnapshot addVolume(String volumeName, VssProvider provider);

    /**
     * Empty for a volume that addVolume has not added.
     */
    Optional<VssSnapshot> getForVolume(String volumeName);

    Iterable<VssWriterComponentId> getExplicitlyIncludedComponents();

    /**
     * Marks a component as backed up or failed; called after the backup and before done.
     */
    void setBackupSucceeded(VssWriterComponentId componentId, boolean succeeded);

    /**
     * The backup components document, which a restore of this backup starts from.
     */
    Optional<String> saveAsXML();

    /**
     * Takes the snapshots of the volumes added so far.
     */
    @Override
    void start(CancellationToken cancellationToken);

    /**
     * Declared without a checked exception, so try-with-resources needs no catch for it.
     */
    @Override
    void close();
}
