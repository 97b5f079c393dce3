package com.jalvelio.vss.win32;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the COM object IVssWMDependency: a dependency of a stand-in writer's component.
 * A part that the dependency leaves out gives S_FALSE.
 */
public class VssExamineWriterMetadataDependency {

    private final long handle;
    private final VssExamineWriterMetadata.Dependency dependency;

    public VssExamineWriterMetadataDependency(Win32Services win32, long handle) {
        this.handle = handle;
        this.dependency = Win32Services.lookup(handle);
    }

    public long getHandle() {
        return handle;
    }

    public int getComponentName(AtomicReference<String> out) {
        return VssBackupComponents.optional(dependency.componentName, out);
    }

    public int getLogicalPath(AtomicReference<String> out) {
        return VssBackupComponents.optional(dependency.logicalPath, out);
    }

    public int getWriterId(AtomicReference<UUID> out) {
        return VssBackupComponents.optional(dependency.writerId, out);
    }
}
