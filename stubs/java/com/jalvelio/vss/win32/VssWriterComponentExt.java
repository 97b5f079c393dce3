/*
 * getAdditionalRestores and getRestoreTarget give fixed answers, false and VSS_RT_ORIGINAL,
 * whatever the writer set, where IVssComponent reports what SetAdditionalRestores and
 * SetRestoreTarget recorded.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssFileRestoreStatus;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the COM object IVssComponentEx: one component in the backup components document.
 * What the document does not hold gives S_FALSE; the stand-in knows no partial files, alternate
 * locations, directed or new targets, differenced files or backup stamps.
 */
public class VssWriterComponentExt {

    private final long handle;
    private final VssBackupComponents.ComponentEntry component;

    public VssWriterComponentExt(Win32Services win32, long handle) {
        this.handle = handle;
        this.component = Win32Services.lookup(handle);
    }

    public long getHandle() {
        return handle;
    }

    public int getAdditionalRestores(AtomicBoolean out) {
        out.set(false);
        return VssBackupComponents.S_OK;
    }

    public int getAlternateLocationMappingCount(AtomicInteger out) {
        out.set(0);
        return VssBackupComponents.S_OK;
    }

    public int getBackupOptions(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.backupOptions, out);
    }

    public int getBackupStamp(AtomicReference<String> out) {
        return VssBackupComponents.optional(null, out);
    }

    public int getBackupSucceeded(AtomicBoolean out) {
        out.set(Boolean.TRUE.equals(component.backupSucceeded));
        return component.backupSucceeded != null ? VssBackupComponents.S_OK : VssBackupComponents.S_FALSE;
    }

    public int getComponentName(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.name, out);
    }

    public int getComponentType(AtomicReference<VssComponentType> out) {
        out.set(component.type);
        return VssBackupComponents.S_OK;
    }

    public int getDifferencedFilesCount(AtomicInteger out) {
        out.set(0);
        return VssBackupComponents.S_OK;
    }

    public int getDirectedTargetCount(AtomicInteger out) {
        out.set(0);
        return VssBackupComponents.S_OK;
    }

    public int getFileRestoreStatus(AtomicReference<VssFileRestoreStatus> out) {
        out.set(component.fileRestoreStatus);
        return VssBackupComponents.S_OK;
    }

    public int getLogicalPath(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.logicalPath, out);
    }

    public int getNewTargetCount(AtomicInteger out) {
        out.set(0);
        return VssBackupComponents.S_OK;
    }

    public int getPartialFileCount(AtomicInteger out) {
        out.set(0);
        return VssBackupComponents.S_OK;
    }

    public int getPostRestoreFailureMsg(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.postRestoreFailureMsg, out);
    }

    public int getPreRestoreFailureMsg(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.preRestoreFailureMsg, out);
    }

    public int getPreviousBackupStamp(AtomicReference<String> out) {
        return VssBackupComponents.optional(null, out);
    }

    public int getRestoreOptions(AtomicReference<String> out) {
        return VssBackupComponents.optional(component.restoreOptions, out);
    }

    public int getRestoreSubcomponentCount(AtomicInteger out) {
        out.set(component.restoreSubcomponents.size());
        return VssBackupComponents.S_OK;
    }

    public int getRestoreTarget(AtomicReference<VssRestoreTarget> out) {
        out.set(VssRestoreTarget.VSS_RT_ORIGINAL);
        return VssBackupComponents.S_OK;
    }

    public int isSelectedForRestore(AtomicBoolean out) {
        out.set(component.selectedForRestore);
        return VssBackupComponents.S_OK;
    }
}
