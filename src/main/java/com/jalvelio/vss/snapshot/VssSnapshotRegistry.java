package com.jalvelio.vss.snapshot;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records the snapshot sets that are kept after their backup, so that they can be found and removed
 * later.
 */
public interface VssSnapshotRegistry {

    /**
     * Records the set with its snapshots, keyed by volume name, under the identifier of its backup.
     */
    void add(String identifier, UUID snapshotSetId, Map<String, VssSnapshot> snapshots) throws IOException;

    /**
     * Returns the recorded sets; set replaces them all, so one is removed by writing back this
     * list without it.
     */
    List<VssSnapshotRegistryEntry> getSnapshots() throws IOException;

    /**
     * Replaces the recorded sets with these.
     */
    void set(List<VssSnapshotRegistryEntry> entries) throws IOException;
}
