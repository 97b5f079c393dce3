package com.jalvelio.disk;

import com.jalvelio.scan.Volume;

/**
 * A volume on a network share, such as "\\server\share"; it has no snapshots.
 */
public interface NetworkVolume extends Volume {
}
