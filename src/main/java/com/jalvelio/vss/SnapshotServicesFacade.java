package com.jalvelio.vss;

import com.jalvelio.common.issue.IssueHandler;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The snapshots a backup can look up and remove, by snapshot id.
 */
public interface SnapshotServicesFacade {

    /**
     * @return The ids of the snapshot sets that were removed.
     */
    List<UUID> removeSnapshots(List<UUID> snapshotSetIds);

    boolean snapshotExists(UUID id);

    interface Factory {

        SnapshotServicesFacade createSnapshotServices(IssueHandler issueHandler);

        /**
         * For systems without snapshots: no snapshot exists and none is removed.
         */
        Factory NA = issueHandler -> new SnapshotServicesFacade() {
            @Override
            public List<UUID> removeSnapshots(List<UUID> snapshotSetIds) {
                // An empty list means that none of the asked sets was removed.
                return Collections.emptyList();
            }

            @Override
            public boolean snapshotExists(UUID id) {
                // False for every id, so nothing counts as kept.
                return false;
            }
        };
    }
}
