package com.jalvelio.vss;

/**
 * Makes the volume provider of a client from the providers the machine has.
 */
@FunctionalInterface
public interface VssVolumeProviderSupplier {

    /**
     * Called with the providers of the machine that the client found.
     */
    VssVolumeProvider create(VssProviderModel model);
}
