/*
 * Exposes the JFS2 settings in final form: per volume, the snapshot type and size percent are
 * plain values and only the external snapshot volume may be absent.
 */
package com.talrotro.volsnaps.jfs2.config;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.spi.ProviderIntegratedConfig;

import java.nio.file.Path;
import java.util.Optional;

public interface Jfs2ProviderIntegratedConfig extends ProviderIntegratedConfig {
    Path getSnapshotMountRoot();

    VolumeConfig getVolumeConfig(String volumeName);

    public interface VolumeConfig {
        Jfs2SnapshotType getSnapshotType();

        int getExternalSnapshotSizePercent();

        Optional<String> getExternalSnapshotVolume();
    }
}
