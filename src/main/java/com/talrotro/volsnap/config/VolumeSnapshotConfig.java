package com.talrotro.volsnap.config;

/**
 * The volume snapshot configuration that the providers' configurations belong to.
 */
public interface VolumeSnapshotConfig {
}
