package com.jalvelio.security;

/**
 * Data could not be decrypted: it was not encrypted with the key, or it was changed.
 */
public class CipherDecryptionException extends Exception {

    /**
     * The underlying failure is kept as the cause.
     */
    public CipherDecryptionException(Throwable cause) {
        super(cause);
    }
}
