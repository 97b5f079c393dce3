// Stand-in for the backup engine: a hash value and its kind.
package com.jalvelio.common.hash;

import java.util.Arrays;

public final class Hash {

    public static final Hash NONE = new Hash(HashType.NONE, new byte[0]);

    private final HashType type;
    private final byte[] value;

    public Hash(HashType type, byte[] value) {
        this.type = type;
        this.value = value.clone();
    }

    /**
     * @param digest The 16 bytes of an MD5 digest.
     */
    public static Hash md5(byte[] digest) {
        return new Hash(HashType.MD5, digest);
    }

    public HashType getType() {
        return type;
    }

    public byte[] getValue() {
        return value.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Hash hash = (Hash) o;
        return type == hash.type && Arrays.equals(value, hash.value);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + Arrays.hashCode(value);
    }
}
