package com.jalvelio.capita.handlers;

/**
 * The account's licences do not cover the Capita feature.
 */
public class CapitaInvalidLicenceException extends RuntimeException {

    /**
     * Unchecked. getValidatedModel throws it before reading, discovering or decrypting anything.
     */
    public CapitaInvalidLicenceException(String message) {
        super(message);
    }
}
