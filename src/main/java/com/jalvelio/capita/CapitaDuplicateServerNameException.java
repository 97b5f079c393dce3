package com.jalvelio.capita;

/**
 * A server with the same name is already set for the module.
 */
public class CapitaDuplicateServerNameException extends RuntimeException {

    /**
     * Unchecked, so checkServerConnection can declare it without callers being forced to catch it.
     */
    public CapitaDuplicateServerNameException(String message) {
        super(message);
    }
}
