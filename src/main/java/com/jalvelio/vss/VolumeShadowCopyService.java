package com.jalvelio.vss;

import com.jalvelio.common.issue.IssueHandler;

/**
 * Makes the VSS clients of the machine, and the services that look up and remove its kept snapshots.
 */
public interface VolumeShadowCopyService extends SnapshotServicesFacade.Factory {

    /**
     * A client for probing: its issues are dropped and its snapshots are not kept.
     */
    VssClient createIssueIgnoringClient();

    /**
     * Issues go to the given handler; unlike the persisting client, its snapshots are not kept
     * after it closes.
     */
    VssClient createClient(IssueHandler issueHandler);

    /**
     * A client whose snapshots are kept after it closes, recorded under the identifier, so that a
     * later backup can compare against them.
     */
    VssClient createPersistingVssClient(IssueHandler issueHandler, String identifier);
}
