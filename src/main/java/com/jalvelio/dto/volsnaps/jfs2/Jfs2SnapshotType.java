package com.jalvelio.dto.volsnaps.jfs2;

/**
 * Where a JFS2 snapshot lives: inside its file system, or on a logical volume of its own.
 */
public enum Jfs2SnapshotType {
    /**
     * These are written to JSON by constant name, so renaming one changes the value sent.
     */
    INTERNAL,
    EXTERNAL
}
