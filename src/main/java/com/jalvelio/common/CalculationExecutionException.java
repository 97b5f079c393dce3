package com.jalvelio.common;

/**
 * A step of a backup calculation failed; the cause tells why.
 */
public class CalculationExecutionException extends Exception {

    /**
     * The message becomes cause.toString(); a null cause leaves the message null.
     */
    public CalculationExecutionException(Throwable cause) {
        super(cause);
    }
}
