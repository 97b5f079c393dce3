package com.talrotro.volsnap.spi;

import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.scan.Volume;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;

/**
 * Gathers the volumes of one backup, then builds the snapshot set of those the provider can
 * snapshot.
 */
public interface BackupSnapshotSetBuilder {

    /**
     * Returns a builder so additions can be chained. Which volumes the provider can snapshot is
     * settled only in build.
     */
    BackupSnapshotSetBuilder addVolume(Volume volume);

    /**
     * The snapshot set, or null when the provider can snapshot none of the volumes.
     */
    BackupSnapshotSet build() throws CalculationExecutionException;
}
