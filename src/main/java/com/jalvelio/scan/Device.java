package com.jalvelio.scan;

/**
 * A device that a volume lies on.
 */
public interface Device
{
}
