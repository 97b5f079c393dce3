/*
 * Produces an error issue keyed by the configured issue key for components whose writer class id
 * is in the configured set, with the component id's string form as the issue argument; other
 * components get an empty result.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.vss.VssComponentIssueResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class BasicVssComponentIssueResolver
    implements VssComponentIssueResolver {
  private final String issueKey;
  private final Set<UUID> writerClassIds;

  /**
   * Checks issueKey before writerClassIds, so when both are null the exception names issueKey.
   */
  public BasicVssComponentIssueResolver(Set<UUID> writerClassIds, String issueKey) {
    Preconditions.checkNotNull(issueKey, "issueKey");
    Preconditions.checkNotNull(writerClassIds, "writerClassIds");
    this.issueKey = issueKey;
    this.writerClassIds = writerClassIds;
  }

  @Override
  public Optional<Issue> resolve(VssWriterComponentId componentId) {
    if (writerClassIds.contains(componentId.getWriterId().getClassId())) {
      return Optional.of(Issue.error(issueKey, componentId.toString()));
    }
    return Optional.empty();
  }
}
