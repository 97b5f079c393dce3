package com.talrotro.volsnap.spi;

import com.talrotro.volsnap.config.ConfigAnnotation;

/**
 * A provider's merged configuration, telling for each value which layer it came from.
 */
public interface ProviderAnnotatedConfig extends ProviderConfig {

    /**
     * Names the layer that the isEnabled value came from, and what each layer held.
     */
    ConfigAnnotation<Boolean> getEnabledAnnotation();
}
