package com.jalvelio.ui.rest;

/**
 * The REST client could not be set up.
 */
public class RestTemplateCreationException extends RuntimeException {

    /**
     * Wraps any setup failure; the original exception is kept as the cause.
     */
    public RestTemplateCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
