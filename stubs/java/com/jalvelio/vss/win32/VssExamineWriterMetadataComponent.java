/*
 * freeComponentInfo frees nothing and answers S_OK, where IVssWMComponent::FreeComponentInfo
 * releases the VSS_COMPONENTINFO that GetComponentInfo allocated.
 */
package com.jalvelio.vss.win32;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the COM object IVssWMComponent: one component of a stand-in writer's metadata.
 */
public class VssExamineWriterMetadataComponent {

    private final long handle;
    private final VssExamineWriterMetadata.Component component;

    public VssExamineWriterMetadataComponent(Win32Services win32, long handle) {
        this.handle = handle;
        this.component = Win32Services.lookup(handle);
    }

    public long getHandle() {
        return handle;
    }

    public int getComponentInfo(AtomicReference<VssComponentInfo> out) {
        out.set(new VssComponentInfo(component.type, Optional.ofNullable(component.logicalPath), component.name,
            Optional.ofNullable(component.caption), component.selectable, component.selectableForRestore,
            component.files.size(), component.databaseFiles.size(), component.databaseLogFiles.size(),
            component.dependencies.size()));
        return VssBackupComponents.S_OK;
    }

    public int freeComponentInfo(VssComponentInfo componentInfo) {
        return VssBackupComponents.S_OK;
    }

    public int getFile(int index, AtomicLong out) {
        return VssBackupComponents.item(component.files, index, out);
    }

    public int getDatabaseFile(int index, AtomicLong out) {
        return VssBackupComponents.item(component.databaseFiles, index, out);
    }

    public int getDatabaseLogFile(int index, AtomicLong out) {
        return VssBackupComponents.item(component.databaseLogFiles, index, out);
    }

    public int getDependency(int index, AtomicLong out) {
        return VssBackupComponents.item(component.dependencies, index, out);
    }
}
