package com.jalvelio.common.system;

/**
 * Finds out which operating system this machine runs.
 */
public interface OsInfoSupplier {

    OsInfo getInfo();
}
