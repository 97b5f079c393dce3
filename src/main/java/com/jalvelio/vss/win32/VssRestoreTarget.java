package com.jalvelio.vss.win32;

/**
 * Where a writer wants a component restored to (VSS_RESTORE_TARGET).
 */
public enum VssRestoreTarget {
    /**
     * Only the undefined and original targets have constants here.
     */
    VSS_RT_UNDEFINED,
    VSS_RT_ORIGINAL
}
