// Stand-in for the backup engine: the kinds of hash an item's thumbprint or cache entry holds.
package com.jalvelio.common.hash;

public enum HashType {
    NONE,
    EMBEDDED,
    MD5,
    SHA256,
    COMPOUND
}
