package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;

import java.nio.file.Path;

/**
 * Stand-in for the reader of the VSS object properties that the backup components object returns.
 */
public class VssObjectPropertiesFactory {

    private final StringResource strRes;

    public VssObjectPropertiesFactory(StringResource strRes) {
        this.strRes = strRes;
    }

    VssSnapshotProperties snapshot(VssBackupComponents.Shadow shadow, Path copy) {
        return new VssSnapshotProperties(strRes, shadow.id, shadow.snapshotSetId, shadow.volumeName, copy.toString());
    }
}
