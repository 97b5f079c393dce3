/*
 * close frees nothing, where the strings of a VSS_SNAPSHOT_PROP are freed with
 * VssFreeSnapshotProperties.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;

import java.util.UUID;

/**
 * Stand-in for the properties of a shadow copy (VSS_SNAPSHOT_PROP); its device object is the path
 * of the copy of the volume folder.
 */
public class VssSnapshotProperties implements AutoCloseable {

    private final StringResource strRes;
    private final UUID snapshotId;
    private final UUID snapshotSetId;
    private final String volumeName;
    private final String snapshotDeviceObject;

    VssSnapshotProperties(StringResource strRes, UUID snapshotId, UUID snapshotSetId, String volumeName,
                          String snapshotDeviceObject) {
        this.strRes = strRes;
        this.snapshotId = snapshotId;
        this.snapshotSetId = snapshotSetId;
        this.volumeName = volumeName;
        this.snapshotDeviceObject = snapshotDeviceObject;
    }

    public String getSnapshotDeviceObject() {
        return snapshotDeviceObject;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return strRes.format("vss.snapshot.0.set.1.volume.2.device.3", snapshotId.toString(), snapshotSetId.toString(),
            volumeName, snapshotDeviceObject);
    }
}
