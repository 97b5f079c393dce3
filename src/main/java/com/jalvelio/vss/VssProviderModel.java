package com.jalvelio.vss;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * The VSS providers installed on the machine.
 */
public interface VssProviderModel {

    Optional<VssProvider> findById(UUID providerId);

    Collection<VssProvider> getProviders();

    /**
     * Tells whether the machine supports VSS providers at all.
     */
    boolean isSupported();
}
