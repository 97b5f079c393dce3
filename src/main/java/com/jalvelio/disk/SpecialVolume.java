package com.jalvelio.disk;

import com.jalvelio.scan.Volume;

/**
 * A volume that is no plain file system, such as one named in the Win32 device namespace; it is
 * read as it is, without a snapshot.
 */
public interface SpecialVolume extends Volume {
}
