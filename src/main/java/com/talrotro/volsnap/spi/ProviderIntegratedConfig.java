package com.talrotro.volsnap.spi;

/**
 * A provider's configuration in its final form, as a backup uses it.
 */
public interface ProviderIntegratedConfig {

    /**
     * The answer a backup uses, after the layers are merged.
     */
    boolean isEnabled();
}
