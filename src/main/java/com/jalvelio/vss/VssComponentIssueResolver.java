package com.jalvelio.vss;

import com.jalvelio.common.issue.Issue;

import java.util.Optional;

/**
 * Gives the issue reported for a component that failed, or empty when this resolver has none for
 * it.
 */
@FunctionalInterface
public interface VssComponentIssueResolver {

    /**
     * Empty when this resolver has no issue for the component.
     */
    Optional<Issue> resolve(VssWriterComponentId componentId);
}
