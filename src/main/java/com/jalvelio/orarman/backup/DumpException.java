/*
 * Checked exception that carries the Issue describing a dump failure, optionally with its
 * underlying cause.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.issue.Issue;

class DumpException extends Exception {
    private final Issue issue;

    DumpException(Issue issue) {
        this.issue = issue;
    }

    DumpException(Issue issue, Throwable cause) {
        super(cause);
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
