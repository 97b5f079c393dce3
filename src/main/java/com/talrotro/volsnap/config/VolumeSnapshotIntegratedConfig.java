package com.talrotro.volsnap.config;

/**
 * The volume snapshot configuration in its final form, as a backup uses it.
 */
public interface VolumeSnapshotIntegratedConfig {
}
