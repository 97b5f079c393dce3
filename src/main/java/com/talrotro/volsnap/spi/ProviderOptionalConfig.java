package com.talrotro.volsnap.spi;

import java.util.Optional;

/**
 * A provider's configuration as one source gives it; empty means the source leaves it out.
 */
public interface ProviderOptionalConfig {

    /**
     * Empty means this layer leaves the value unset, so the next layer down decides.
     */
    Optional<Boolean> isEnabled();
}
