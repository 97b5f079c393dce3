package com.jalvelio.vss;

/**
 * Checks a feature's selection against the VSS writers before a backup.
 */
public interface VssSelectionModelCheck {
}
