/*
 * Chains issue resolvers: the first present result wins, and if none applies, a generic error
 * issue is built from a fixed status key chosen by the factory method. Because of that fallback,
 * resolve never returns empty.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.vss.VssComponentIssueResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class DefaultVssComponentIssueResolver
    implements VssComponentIssueResolver {
  private final String statusKey;
  private final List<VssComponentIssueResolver> resolvers;

  DefaultVssComponentIssueResolver(String statusKey,
      List<VssComponentIssueResolver> resolvers) {
    this.statusKey = statusKey;
    // Copies the list into an immutable one, so later changes to the caller's list do not affect
    // the chain; null elements make the copy throw.
    this.resolvers = ImmutableList.copyOf(resolvers);
  }

  @Override
  public Optional<Issue> resolve(VssWriterComponentId componentId) {
    for (VssComponentIssueResolver resolver : resolvers) {
      Optional<Issue> issue = resolver.resolve(componentId);
      if (issue.isPresent()) {
        return issue;
      }
    }
    // Reached only when every resolver returned empty, including when the list is empty.
    return Optional.of(Issue.error(statusKey, componentId.toString()));
  }

  public static DefaultVssComponentIssueResolver backupFailed(List<VssComponentIssueResolver> resolvers) {
    return new DefaultVssComponentIssueResolver("vss.component.0.backup.failed", resolvers);
  }

  public static DefaultVssComponentIssueResolver restoreFailed(List<VssComponentIssueResolver> resolvers) {
    return new DefaultVssComponentIssueResolver("vss.component.0.restore.failed", resolvers);
  }

  public static DefaultVssComponentIssueResolver restoreNone(List<VssComponentIssueResolver> resolvers) {
    return new DefaultVssComponentIssueResolver("vss.component.0.restore.none", resolvers);
  }
}
