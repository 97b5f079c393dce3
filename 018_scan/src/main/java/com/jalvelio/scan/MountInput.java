package com.jalvelio.scan;

/**
 * Reads the entries under a mount point of a volume.
 */
public interface MountInput
{
}
