package com.jalvelio.cloud;

/**
 * A report of a finished run, sent to the storage platform.
 */
public interface Analysis {
}
