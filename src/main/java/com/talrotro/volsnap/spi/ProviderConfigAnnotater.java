package com.talrotro.volsnap.spi;

import com.talrotro.volsnap.config.VolumeSnapshotConfig;

import java.util.Optional;

/**
 * Merges the layers of a provider's configuration: the profiled one over the stored one over the
 * defaults.
 */
public interface ProviderConfigAnnotater<C extends ProviderConfig, O extends ProviderOptionalConfig, A extends ProviderAnnotatedConfig> {

    /**
     * An empty profiled or stored layer is skipped, and the defaults give the value when no layer
     * sets it.
     */
    A annotateConfiguration(VolumeSnapshotConfig parent, Optional<O> profiled, Optional<O> stored, C defaults);
}
