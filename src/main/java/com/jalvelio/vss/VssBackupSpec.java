package com.jalvelio.vss;

import com.jalvelio.vsstypes.VssBackupType;

import java.util.UUID;

/**
 * How a VSS backup is set up: with or without writers, which writer classes take part (none listed:
 * all), whether the bootable system state is backed up, and the backup type.
 */
public class VssBackupSpec {

    private final boolean writersEnabled;
    private final UUID[] writers;
    private final boolean systemState;
    private final VssBackupType type;

    /**
     * A null writers array fails here with a NullPointerException from clone.
     */
    public VssBackupSpec(boolean writersEnabled, UUID[] writers, boolean systemState, VssBackupType type) {
        this.writersEnabled = writersEnabled;
        // Copied so that later changes to the caller's array do not alter the spec.
        this.writers = writers.clone();
        this.systemState = systemState;
        this.type = type;
    }

    /**
     * All writers take part, so that their metadata and the providers can be read.
     */
    public static VssBackupSpec discoverAll() {
        // The empty writer array means that all writer classes take part.
        return new VssBackupSpec(true, new UUID[0], false, VssBackupType.FULL);
    }

    public boolean isWritersEnabled() {
        return writersEnabled;
    }

    public UUID[] getWriters() {
        // A copy on each call, so callers cannot change the spec's array.
        return writers.clone();
    }

    public boolean isSystemState() {
        return systemState;
    }

    public VssBackupType getType() {
        return type;
    }
}
