package com.jalvelio.vss.win32;

/**
 * The contexts of a VSS session (VSS_SNAPSHOT_CONTEXT), each a mask of shadow copy attributes:
 * persistent (0x1), no auto-release (0x8), no writers (0x10).
 */
public enum VssSnapshotContext {
    BACKUP(0x00000000),
    FILE_SHARE_BACKUP(0x00000010),
    NAS_ROLLBACK(0x00000019),
    APP_ROLLBACK(0x00000009),
    ALL(0xffffffff);

    private final int mask;

    VssSnapshotContext(int mask) {
        this.mask = mask;
    }

    public boolean isSet(VssVolumeSnapshotAttributes attribute) {
        // True only when every bit of the attribute is in the mask: NAS_ROLLBACK 0x19 holds
        // PERSISTENT 0x1, BACKUP 0 holds none.
        return (mask & attribute.getMask()) == attribute.getMask();
    }
}
