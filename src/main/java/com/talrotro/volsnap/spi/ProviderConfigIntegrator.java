package com.talrotro.volsnap.spi;

import com.talrotro.volsnap.config.VolumeSnapshotConfig;

/**
 * Turns a provider's merged configuration into its final form.
 */
public interface ProviderConfigIntegrator<A extends ProviderAnnotatedConfig, I extends ProviderIntegratedConfig> {

    /**
     * Works on the merged configuration, so which layer wins is already settled when this runs.
     */
    I integrateConfiguration(VolumeSnapshotConfig parent, A annotatedConfig);
}
