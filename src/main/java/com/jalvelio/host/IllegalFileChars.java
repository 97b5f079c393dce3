package com.jalvelio.host;

import com.google.common.base.CharMatcher;

/**
 * The characters that may not stand in a file or folder name, per platform; read as
 * {@code IllegalFileChars.ForFiles.ON_UNIX.NotFound.in(name)}.
 */
public final class IllegalFileChars {

    /**
     * A Unix name may hold any character but the path separator and NUL.
     */
    private static final CharMatcher UNIX = CharMatcher.anyOf("/\0");

    private IllegalFileChars() {
    }

    /**
     * Each platform constant holds a Check built once from its matcher.
     */
    public enum ForFiles {
        ON_UNIX(UNIX);

        /**
         * Reads as "illegal characters not found in name"; an empty name passes, since it holds
         * none.
         */
        public final Check NotFound;

        ForFiles(CharMatcher illegal) {
            NotFound = new Check(illegal);
        }
    }

    public enum ForFolders {
        ON_UNIX(UNIX);

        public final Check NotFound;

        ForFolders(CharMatcher illegal) {
            NotFound = new Check(illegal);
        }
    }

    /**
     * The constructor is private, so Checks come only from the enum constants.
     */
    public static final class Check {
        private final CharMatcher illegal;

        private Check(CharMatcher illegal) {
            this.illegal = illegal;
        }

        /**
         * True when the name holds none of the illegal characters.
         */
        public boolean in(String name) {
            return illegal.matchesNoneOf(name);
        }
    }
}
