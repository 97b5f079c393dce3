/*
 * Represents one VSS snapshot of a volume, identified by its id. Its properties are fetched from
 * the backup components when first needed and cached until close. The redirection function maps
 * paths under a mount path onto the snapshot's device object, which it looks up through the same
 * cached properties.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.google.common.base.Suppliers;
import com.talrotro.volsnap.MountPointRedirectionFunction;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class Win32VssSnapshot implements VssSnapshot {

    private final StringResource strRes;
    private final VssBackupComponents backup;
    private final String volumeName;
    private final UUID id;

    /**
     * Null until the first getProperties call and again after close; a later call then fetches the
     * properties anew.
     */
    private VssSnapshotProperties properties = null;

    public Win32VssSnapshot(StringResource strRes, VssBackupComponents backup, String volumeName, UUID id) {
        this.strRes = strRes;
        this.backup = backup;
        this.volumeName = volumeName;
        this.id = id;
    }

    public String getVolumeName() {
        return volumeName;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Function<TreePath, TreePath> getRedirectionFunction(TreePath mountPath) {
        // The memoized supplier defers the properties lookup until the function first needs the
        // device path. It then keeps that path for the function's life, even if close later clears
        // the cache.
        return new MountPointRedirectionFunction(
            mountPath, Suppliers.memoize(() -> mountPath.empty().append(getProperties().getSnapshotDeviceObject()))
        );
    }

    public VssSnapshotProperties getProperties() {
        if (properties == null) {
            final AtomicReference<VssSnapshotProperties> out = new AtomicReference<>();
            final int hr = backup.getSnapshotProperties(id, out);

            if (W32Errors.FAILED(hr)) {
                throw VssErrors.resolveVSS(
                    strRes, MessageFormat.format(strRes.getString("vssbackupcomponents.getsnapshotproperties"), volumeName), hr
                );
            }

            properties = out.get();
        }

        return properties;
    }

    @Override
    public void close() {
        if (properties != null) {
            properties.close();
            properties = null;
        }
    }

    @Override
    public String toString() {
        return getProperties().toString();
    }

}
