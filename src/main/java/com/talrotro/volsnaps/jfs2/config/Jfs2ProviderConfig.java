/*
 * Describes the JFS2 provider settings as plain values: a default snapshot type, a default
 * external snapshot size percent, a snapshot mount root, and per-volume entries whose fields may
 * each be absent.
 */
package com.talrotro.volsnaps.jfs2.config;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.spi.ProviderConfig;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

public interface Jfs2ProviderConfig extends ProviderConfig {
    Jfs2SnapshotType getDefaultSnapshotType();

    int getDefaultExternalSnapshotSizePercent();

    Path getSnapshotMountRoot();

    Map<String, ? extends VolumeConfig> getVolumeConfig();

    /**
     * Looks up one volume in getVolumeConfig(); a name with no entry yields an empty Optional
     * rather than null.
     */
    default Optional<? extends VolumeConfig> getVolumeConfig(String volumeName) {
        return Optional.ofNullable(getVolumeConfig().get(volumeName));
    }

    public interface VolumeConfig {
        Optional<Jfs2SnapshotType> getSnapshotType();

        OptionalInt getExternalSnapshotSizePercent();

        Optional<String> getExternalSnapshotVolume();
    }
}
