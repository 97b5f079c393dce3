/*
 * Mirrors the JFS2 provider settings with every value optional, including the whole per-volume
 * map, so a configuration source can leave any setting unset.
 */
package com.talrotro.volsnaps.jfs2.config;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.spi.ProviderOptionalConfig;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

public interface Jfs2ProviderOptionalConfig extends ProviderOptionalConfig {
    Optional<Jfs2SnapshotType> getDefaultSnapshotType();

    OptionalInt getDefaultExternalSnapshotSizePercent();

    Optional<Path> getSnapshotMountRoot();

    Optional<Map<String, ? extends VolumeConfig>> getVolumeConfig();

    default Optional<? extends VolumeConfig> getVolumeConfig(String volumeName) {
        Optional<Map<String, ? extends VolumeConfig>> volumeConfig = getVolumeConfig();
        // Also treats a null Optional from getVolumeConfig() as absent; with no map or no entry
        // for the name, the result is an empty Optional, never null.
        return volumeConfig == null || !volumeConfig.isPresent()
            ? Optional.empty()
            : Optional.ofNullable(volumeConfig.get().get(volumeName));
    }

    public interface VolumeConfig {
        Optional<Jfs2SnapshotType> getSnapshotType();

        OptionalInt getExternalSnapshotSizePercent();

        Optional<String> getExternalSnapshotVolume();
    }
}
