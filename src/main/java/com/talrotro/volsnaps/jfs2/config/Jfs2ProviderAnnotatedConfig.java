/*
 * Declares the JFS2 provider configuration view that pairs each provider-level and per-volume
 * setting from Jfs2ProviderConfig with a ConfigAnnotation of the same value type, through the
 * nested VolumeAnnotatedConfig for volumes.
 */
package com.talrotro.volsnaps.jfs2.config;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.config.ConfigAnnotation;
import com.talrotro.volsnap.spi.ProviderAnnotatedConfig;

import java.nio.file.Path;
import java.util.Map;

public interface Jfs2ProviderAnnotatedConfig extends ProviderAnnotatedConfig, Jfs2ProviderConfig {
    public ConfigAnnotation<Jfs2SnapshotType> getDefaultSnapshotTypeAnnotation();

    ConfigAnnotation<Integer> getDefaultExternalSnapshotSizePercentAnnotation();

    ConfigAnnotation<Path> getSnapshotMountRootAnnotation();

    /**
     * Keyed by volume name, each entry carrying that volume's settings together with their
     * annotations.
     */
    Map<String, VolumeAnnotatedConfig> getAnnotatedVolumeConfig();

    public interface VolumeAnnotatedConfig extends VolumeConfig {
        ConfigAnnotation<Jfs2SnapshotType> getSnapshotTypeAnnotation();

        ConfigAnnotation<Integer> getExternalSnapshotSizePercentAnnotation();

        ConfigAnnotation<String> getExternalSnapshotVolumeAnnotation();
    }
}
