package com.jalvelio.common;

/**
 * Follows the files of a backup that are read from another place than their own, such as a
 * snapshot.
 */
public interface FileRedirectTracker {
}
