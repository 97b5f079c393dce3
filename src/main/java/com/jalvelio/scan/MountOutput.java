package com.jalvelio.scan;

/**
 * Writes entries under a mount point of a volume.
 */
public interface MountOutput
{
}
