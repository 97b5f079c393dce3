package com.jalvelio.vss;

/**
 * Finds the entities of a feature that are offline and cannot take part in a VSS backup.
 */
public interface VssOfflineEntityDetector {
}
