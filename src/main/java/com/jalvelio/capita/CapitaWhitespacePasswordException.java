package com.jalvelio.capita;

/**
 * A password begins or ends with white space, which the SQL Server login does not support.
 */
public class CapitaWhitespacePasswordException extends RuntimeException {

    /**
     * Unchecked. The connection check throws it before any connection is tried.
     */
    public CapitaWhitespacePasswordException(String message) {
        super(message);
    }
}
