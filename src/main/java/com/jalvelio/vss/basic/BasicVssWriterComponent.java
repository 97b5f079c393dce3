/*
 * Holds one writer component's backup record as values fixed in the constructor. Each getter
 * returns its field unchanged, so the object carries no further link to VSS once built.
 */
package com.jalvelio.vss.basic;

import com.jalvelio.vss.VssWriterComponent;
import com.jalvelio.vsstypes.VssComponentType;

import java.util.Optional;

/**
 * A writer component in a backup, copied out of VSS.
 */
public class BasicVssWriterComponent implements VssWriterComponent {

    private final VssComponentType type;
    private final Optional<String> componentName;
    private final Optional<String> logicalPath;
    /**
     * Keeps the three cases apart: present true, present false, or empty.
     */
    private final Optional<Boolean> backupSucceeded;
    /**
     * The three counts are stored exactly as given, with no range check.
     */
    private final int partialFileCount;
    private final int alternateLocationMappingCount;
    private final int directedTargetCount;

    /**
     * The Optionals are stored as passed and handed back by the getters, so callers give
     * Optional.empty() rather than null for an absent name, path or result.
     */
    public BasicVssWriterComponent(VssComponentType type, Optional<String> componentName, Optional<String> logicalPath,
                                   Optional<Boolean> backupSucceeded, int partialFileCount,
                                   int alternateLocationMappingCount, int directedTargetCount) {
        this.type = type;
        this.componentName = componentName;
        this.logicalPath = logicalPath;
        this.backupSucceeded = backupSucceeded;
        this.partialFileCount = partialFileCount;
        this.alternateLocationMappingCount = alternateLocationMappingCount;
        this.directedTargetCount = directedTargetCount;
    }

    @Override
    public VssComponentType getType() {
        return type;
    }

    @Override
    public Optional<String> getComponentName() {
        return componentName;
    }

    @Override
    public Optional<String> getLogicalPath() {
        return logicalPath;
    }

    @Override
    public Optional<Boolean> getBackupSucceeded() {
        return backupSucceeded;
    }

    @Override
    public int getPartialFileCount() {
        return partialFileCount;
    }

    @Override
    public int getAlternateLocationMappingCount() {
        return alternateLocationMappingCount;
    }

    @Override
    public int getDirectedTargetCount() {
        return directedTargetCount;
    }
}
