/*
 * Holds one dependency as three optional values: the component name, the logical path and the
 * writer id. Each is stored as passed and returned unchanged.
 */
package com.jalvelio.vss.basic;

import com.jalvelio.vsstypes.VssWriterMetadataDependency;

import java.util.Optional;
import java.util.UUID;

/**
 * A dependency of a writer component on another writer's component, copied out of VSS.
 */
public class BasicVssWriterMetadataDependency implements VssWriterMetadataDependency {

    private final Optional<String> componentName;
    private final Optional<String> logicalPath;
    private final Optional<UUID> writerId;

    /**
     * Pass Optional.empty() for a part that is absent; nothing is checked here.
     */
    public BasicVssWriterMetadataDependency(Optional<String> componentName, Optional<String> logicalPath,
                                            Optional<UUID> writerId) {
        this.componentName = componentName;
        this.logicalPath = logicalPath;
        this.writerId = writerId;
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
    public Optional<UUID> getWriterId() {
        return writerId;
    }
}
