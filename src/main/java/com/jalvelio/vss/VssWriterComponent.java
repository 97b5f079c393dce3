package com.jalvelio.vss;

import com.jalvelio.vsstypes.VssComponentType;

import java.util.Optional;

/**
 * A component of a writer as recorded in a backup: its name, whether it was backed up, and the
 * features of it that a backup cannot handle.
 */
public interface VssWriterComponent {

    VssComponentType getType();

    Optional<String> getComponentName();

    Optional<String> getLogicalPath();

    /**
     * Empty when the backup did not say.
     */
    Optional<Boolean> getBackupSucceeded();

    /**
     * For this count and the next two, a value above zero marks a feature that a backup cannot
     * handle.
     */
    int getPartialFileCount();

    int getAlternateLocationMappingCount();

    int getDirectedTargetCount();
}
