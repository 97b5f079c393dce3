package com.jalvelio.common.treepath;

/**
 * How the paths of a computer's file system compare: Windows file names ignore case, Unix file
 * names do not.
 */
public enum TreePathStyle {
    /**
     * The argument is the case sensitivity, so Windows names compare ignoring case.
     */
    WINDOWS(false),
    UNIX(true);

    private final boolean caseSensitive;

    TreePathStyle(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
