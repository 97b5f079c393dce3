package com.jalvelio.vss.scan;

/**
 * Makes the checks that a VSS backup service runs on its components while they are scanned.
 */
public interface VssComponentCheckFactory {
}
