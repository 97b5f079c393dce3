package com.jalvelio.vss.win32;

/**
 * The kinds of VSS object that are queried or deleted (VSS_OBJECT_TYPE).
 */
public enum VssObjectType {
    /**
     * Only these two object kinds have constants here.
     */
    VSS_OBJECT_SNAPSHOT_SET,
    VSS_OBJECT_PROVIDER
}
