package com.jalvelio.common.issue;

/**
 * Receives the issues that a task meets, for example to show them in its report.
 */
@FunctionalInterface
public interface IssueHandler {

    void handle(Issue issue);

    /**
     * A handler that drops every issue, for callers that only log.
     */
    static IssueHandler empty() {
        // Each call gives a new handler that ignores its argument.
        return issue -> {
        };
    }
}
