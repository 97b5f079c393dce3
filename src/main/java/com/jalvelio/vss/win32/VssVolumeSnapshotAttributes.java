package com.jalvelio.vss.win32;

/**
 * Attributes of shadow copies (VSS_VOLUME_SNAPSHOT_ATTRIBUTES).
 */
public enum VssVolumeSnapshotAttributes {
    /**
     * The shadow copy outlives the VSS session that made it.
     */
    PERSISTENT(0x00000001);

    private final int mask;

    VssVolumeSnapshotAttributes(int mask) {
        this.mask = mask;
    }

    /**
     * Package-private; VssSnapshotContext.isSet tests these bits against a context mask.
     */
    int getMask() {
        return mask;
    }
}
