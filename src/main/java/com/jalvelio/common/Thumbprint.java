package com.jalvelio.common;

import com.jalvelio.common.hash.Hash;

/**
 * The hash of an item's whole content, as kept in the backup index.
 */
public final class Thumbprint {

    /**
     * No hash: the content is not known.
     */
    public static final Thumbprint NONE = new Thumbprint(Hash.NONE);

    private final Hash hash;

    public Thumbprint(Hash hash) {
        this.hash = hash;
    }

    public Hash getHash() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality goes by the hash alone, so NONE equals any Thumbprint made from Hash.NONE.
        return hash.equals(((Thumbprint) o).hash);
    }

    @Override
    public int hashCode() {
        // Same field as equals, so equal thumbprints hash alike.
        return hash.hashCode();
    }
}
