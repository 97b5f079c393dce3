package com.jalvelio.disk;

/**
 * The entries of one volume of a storage system, as a tree.
 */
public interface TreeEntrySystem {
}
