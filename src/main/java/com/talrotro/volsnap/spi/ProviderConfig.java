package com.talrotro.volsnap.spi;

/**
 * A provider's configuration with every setting given.
 */
public interface ProviderConfig {

    /**
     * Always answers, so this form can serve as the defaults layer that the merge falls back to.
     */
    boolean isEnabled();
}
