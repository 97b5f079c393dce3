package com.talrotro.volsnap.snapshot;

import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.scan.Volume;

import java.util.Optional;
import java.util.function.Function;

/**
 * The snapshots of the volumes of one backup. A backup run calls start before it reads the volumes,
 * reads each volume through its redirection function, and calls done when it ends or abort when it
 * is cancelled or fails.
 */
public interface BackupSnapshotSet {

    boolean isVolumeDeduplicationSupported(TreePath mountPoint);

    /**
     * The function that leads the volume's paths under the mount point into its snapshot; empty when
     * the volume has no snapshot here.
     */
    Optional<Function<TreePath, TreePath>> createMountPointRedirectionFunction(Volume volume, TreePath mountPoint,
        FileRedirectTracker fileRedirectTracker);

    /**
     * Takes the snapshots and makes them readable.
     */
    void start(CancellationToken cancellationToken) throws CalculationExecutionException;

    /**
     * Removes the snapshots after the backup.
     */
    void done(CancellationToken cancellationToken);

    /**
     * Removes the snapshots of a backup that did not end.
     */
    void abort(CancellationSource source);
}
