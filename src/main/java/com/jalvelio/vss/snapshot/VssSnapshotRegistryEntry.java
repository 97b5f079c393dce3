/*
 * Holds one kept snapshot set in the shape Jackson reads and writes: the JSON properties
 * snapshotSetId, backupDate and volumes map onto the creator's parameters, and each volume maps
 * onto Volume's volumeName and snapshotId. The registry's getSnapshots returns such entries, and
 * set replaces the recorded ones with them.
 */
package com.jalvelio.vss.snapshot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A kept snapshot set: its id, the backup it was taken for, and the shadow copy of each volume.
 */
public class VssSnapshotRegistryEntry {

    /**
     * The shadow copy of one volume.
     */
    public static class Volume {

        private final String volumeName;
        private final String snapshotId;

        /**
         * The fields are final and have no setters, so Jackson builds each Volume through this
         * constructor by matching property names to parameters.
         */
        @JsonCreator
        public Volume(@JsonProperty("volumeName") String volumeName, @JsonProperty("snapshotId") String snapshotId) {
            this.volumeName = volumeName;
            this.snapshotId = snapshotId;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public String getSnapshotId() {
            return snapshotId;
        }
    }

    private final String snapshotSetId;
    /**
     * Kept as the stored text; nothing here parses or checks it.
     */
    private final String backupDate;
    private final List<Volume> volumes;

    @JsonCreator
    public VssSnapshotRegistryEntry(@JsonProperty("snapshotSetId") String snapshotSetId,
                                    @JsonProperty("backupDate") String backupDate,
                                    @JsonProperty("volumes") List<Volume> volumes) {
        this.snapshotSetId = snapshotSetId;
        this.backupDate = backupDate;
        // copyOf throws NullPointerException for a null list or element.
        this.volumes = ImmutableList.copyOf(volumes);
    }

    public String getSnapshotSetId() {
        return snapshotSetId;
    }

    public String getBackupDate() {
        return backupDate;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }
}
