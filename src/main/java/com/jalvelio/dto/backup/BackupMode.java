package com.jalvelio.dto.backup;

/**
 * A full backup holds every selected entry; an incremental one carries the unchanged entries of
 * its base backup forward.
 */
public enum BackupMode {
    /**
     * Holds every selected entry itself, so it needs no base backup.
     */
    FULL,
    INCREMENTAL
}
