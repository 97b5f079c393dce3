package com.jalvelio.common.issue;

import com.jalvelio.common.StringResource;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * A problem met while running a task, kept as a message key with its arguments so that it can be
 * reported in the reader's language. A fatal issue fails the task; an error does not.
 */
public final class Issue {

    private final boolean fatal;
    private final String key;
    private final String[] args;

    private Issue(boolean fatal, String key, String[] args) {
        this.fatal = fatal;
        // A null key fails here, when the issue is made, not later when it is formatted.
        this.key = Objects.requireNonNull(key, "key");
        // Cloned, so later changes to the caller's array do not alter the issue or its hash.
        this.args = args.clone();
    }

    public static Issue error(String key, String... args) {
        return new Issue(false, key, args);
    }

    public static Issue fatal(String key, String... args) {
        return new Issue(true, key, args);
    }

    /**
     * The message of the key with the arguments filled in.
     */
    public String format(StringResource strRes) {
        // The cast passes the arguments as the value list, one per {n}, not as a single argument.
        return strRes.format(key, (Object[]) args);
    }

    /**
     * Hands the issue to the handler and logs its message as an error.
     */
    public void log(IssueHandler issueHandler, StringResource strRes, Logger logger) {
        log(issueHandler, strRes, logger, null);
    }

    /**
     * Hands the issue to the handler and logs its message as an error, with the cause when there
     * is one.
     */
    public void log(IssueHandler issueHandler, StringResource strRes, Logger logger, Throwable cause) {
        // The handler sees the issue first, even when building or logging the message throws.
        issueHandler.handle(this);
        if (cause == null) {
            logger.error(format(strRes));
        } else {
            logger.error(format(strRes), cause);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Issue issue = (Issue) o;
        // Arrays.equals compares the arguments by content; plain array equals would compare
        // identity.
        return fatal == issue.fatal && key.equals(issue.key) && Arrays.equals(args, issue.args);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal issues hash alike.
        return 31 * Objects.hash(fatal, key) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return (fatal ? "fatal " : "error ") + key + Arrays.toString(args);
    }
}
