/*
 * Each getter copies one field of the descriptor registered under the handle; getAlternateLocation
 * goes through VssBackupComponents.optional, the others always answer S_OK.
 */
package com.jalvelio.vss.win32;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the COM object IVssWMFiledesc: a file set named by a stand-in writer.
 */
public class VssExamineWriterMetadataFileDescriptor {

    private final long handle;
    private final VssExamineWriterMetadata.FileDescriptor descriptor;

    public VssExamineWriterMetadataFileDescriptor(Win32Services win32, long handle) {
        this.handle = handle;
        this.descriptor = Win32Services.lookup(handle);
    }

    public long getHandle() {
        return handle;
    }

    public int getAlternateLocation(AtomicReference<String> out) {
        return VssBackupComponents.optional(descriptor.alternateLocation, out);
    }

    public int getBackupTypeMask(AtomicInteger out) {
        out.set(descriptor.backupTypeMask);
        return VssBackupComponents.S_OK;
    }

    public int getFileSpec(AtomicReference<String> out) {
        out.set(descriptor.fileSpec);
        return VssBackupComponents.S_OK;
    }

    public int getPath(AtomicReference<String> out) {
        out.set(descriptor.path);
        return VssBackupComponents.S_OK;
    }

    public int getRecursive(AtomicBoolean out) {
        out.set(descriptor.recursive);
        return VssBackupComponents.S_OK;
    }
}
