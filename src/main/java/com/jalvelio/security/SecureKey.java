/*
 * Holds 32 bytes drawn from the given SecureRandom; getKey returns a fresh copy on each call, so
 * callers cannot change the stored bytes.
 */
package com.jalvelio.security;

import java.security.SecureRandom;

/**
 * A random key of 256 bits.
 */
public final class SecureKey {

    private static final int LENGTH = 32;

    private final byte[] key;

    private SecureKey(byte[] key) {
        this.key = key;
    }

    public static SecureKey createRandom(SecureRandom secureRandom) {
        byte[] key = new byte[LENGTH];
        secureRandom.nextBytes(key);
        return new SecureKey(key);
    }

    public byte[] getKey() {
        return key.clone();
    }
}
