package com.jalvelio.vss;

import java.util.Collections;
import java.util.Optional;

/**
 * Picks the VSS provider that snapshots a volume; empty means the default provider.
 */
public interface VssVolumeProvider {

    /**
     * Offers no provider: every volume goes to the default provider.
     */
    VssVolumeProvider DISABLED = new VssVolumeProvider() {
        @Override
        public Optional<VssProvider> get(String fullPath, String volumeName) {
            // Empty, so addVolume is always called with the default provider.
            return Optional.empty();
        }

        @Override
        public Iterable<? extends VssProvider> getAvailableProviders() {
            return Collections.emptyList();
        }
    };

    /**
     * Empty means the default provider for this volume.
     */
    Optional<VssProvider> get(String fullPath, String volumeName);

    Iterable<? extends VssProvider> getAvailableProviders();
}
