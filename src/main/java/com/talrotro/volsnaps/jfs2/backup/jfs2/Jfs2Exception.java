/*
 * Checked exception raised when JFS2 operations fail. Each constructor passes its arguments
 * straight to Exception, so message, cause and suppression behave exactly as there.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2;

public class Jfs2Exception extends Exception {
    public Jfs2Exception() {
    }

    public Jfs2Exception(String message) {
        super(message);
    }

    public Jfs2Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Jfs2Exception(Throwable cause) {
        super(cause);
    }

    public Jfs2Exception(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
