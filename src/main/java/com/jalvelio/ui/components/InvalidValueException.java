package com.jalvelio.ui.components;

/**
 * The value of a component is missing or does not parse.
 */
public class InvalidValueException extends Exception {

    /**
     * Used without a cause when the value is null, and with one when parsing failed.
     */
    public InvalidValueException() {
    }

    public InvalidValueException(Throwable cause) {
        super(cause);
    }
}
