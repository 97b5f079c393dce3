/*
 * release drops the handle from the table at once, where COM Release frees the object only at its
 * last reference.
 */
package com.jalvelio.vss.win32;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the COM object IVssWriterComponentsExt: the components of one writer instance in the
 * backup components document.
 */
public class VssWriterComponentsExt {

    private final long handle;
    private final VssBackupComponents.WriterEntry writer;

    public VssWriterComponentsExt(long handle) {
        this.handle = handle;
        this.writer = Win32Services.lookup(handle);
    }

    public int getComponentCount(AtomicInteger out) {
        out.set(writer.components.size());
        return VssBackupComponents.S_OK;
    }

    public int getComponent(int index, AtomicLong out) {
        return VssBackupComponents.item(writer.components, index, out);
    }

    public int getWriterInfo(AtomicReference<UUID> instanceId, AtomicReference<UUID> classId) {
        instanceId.set(writer.instanceId);
        classId.set(writer.classId);
        return VssBackupComponents.S_OK;
    }

    public void release() {
        Win32Services.INSTANCE.releaseComObject(handle);
    }
}
