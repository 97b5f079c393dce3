package com.talrotro.volsnap.config;

/**
 * A volume snapshot configuration as read from one source, which may leave any setting out.
 */
public interface VolumeSnapshotOptionalConfig {
}
