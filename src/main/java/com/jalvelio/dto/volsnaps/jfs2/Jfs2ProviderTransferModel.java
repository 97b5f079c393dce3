/*
 * Holds the JFS2 snapshot configuration: an enabled flag, default snapshot type, default external
 * size percent, mount root, and per-volume overrides keyed by volume name. Global settings are
 * primitives or plain references that always carry a value. The volume model uses nullable fields,
 * so a null marks a setting that falls back to the matching default. The annotated subclass reuses
 * both constructors and adds where each value came from.
 */
package com.jalvelio.dto.volsnaps.jfs2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

/**
 * The JFS2 snapshot configuration as the UI sends it: the defaults for all volumes and the settings
 * of single volumes by name.
 */
public class Jfs2ProviderTransferModel {

    private final boolean enabled;
    private final Jfs2SnapshotType defaultSnapshotType;
    /**
     * A primitive, so JSON without this property reads as 0.
     */
    private final int defaultExternalSnapshotSizePercent;
    private final String snapshotMountRoot;
    /**
     * The wildcard lets the annotated subclass pass a map of VolumeAnnotatedTransferModel. Through
     * this type the map can be read but not added to, since only null fits a Map<String, ? extends
     * VolumeTransferModel>.
     */
    private final Map<String, ? extends VolumeTransferModel> volumeConfig;

    @JsonCreator
    public Jfs2ProviderTransferModel(@JsonProperty("enabled") boolean enabled,
                                     @JsonProperty("defaultSnapshotType") Jfs2SnapshotType defaultSnapshotType,
                                     @JsonProperty("defaultExternalSnapshotSizePercent") int defaultExternalSnapshotSizePercent,
                                     @JsonProperty("snapshotMountRoot") String snapshotMountRoot,
                                     @JsonProperty("volumeConfig") Map<String, ? extends VolumeTransferModel> volumeConfig) {
        this.enabled = enabled;
        this.defaultSnapshotType = defaultSnapshotType;
        this.defaultExternalSnapshotSizePercent = defaultExternalSnapshotSizePercent;
        this.snapshotMountRoot = snapshotMountRoot;
        // A missing or null volumeConfig becomes an empty, unmodifiable map, so callers can
        // iterate it without a null check. A given map is kept as passed, not copied.
        this.volumeConfig = volumeConfig != null ? volumeConfig : Collections.emptyMap();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Jfs2SnapshotType getDefaultSnapshotType() {
        return defaultSnapshotType;
    }

    public int getDefaultExternalSnapshotSizePercent() {
        return defaultExternalSnapshotSizePercent;
    }

    public String getSnapshotMountRoot() {
        return snapshotMountRoot;
    }

    public Map<String, ? extends VolumeTransferModel> getVolumeConfig() {
        return volumeConfig;
    }

    /**
     * The settings of one volume; null where the volume uses the defaults.
     */
    public static class VolumeTransferModel {
        private final Jfs2SnapshotType snapshotType;
        /**
         * An Integer rather than an int, so an absent or null JSON value stays null and the volume
         * falls back to defaultExternalSnapshotSizePercent. For example,
         * {"snapshotType":"EXTERNAL"} yields EXTERNAL with a null percent and a null external
         * volume.
         */
        private final Integer externalSnapshotSizePercent;
        private final String externalSnapshotVolume;

        @JsonCreator
        public VolumeTransferModel(@JsonProperty("snapshotType") Jfs2SnapshotType snapshotType,
                                   @JsonProperty("externalSnapshotSizePercent") Integer externalSnapshotSizePercent,
                                   @JsonProperty("externalSnapshotVolume") String externalSnapshotVolume) {
            this.snapshotType = snapshotType;
            this.externalSnapshotSizePercent = externalSnapshotSizePercent;
            this.externalSnapshotVolume = externalSnapshotVolume;
        }

        public Jfs2SnapshotType getSnapshotType() {
            return snapshotType;
        }

        public Integer getExternalSnapshotSizePercent() {
            return externalSnapshotSizePercent;
        }

        public String getExternalSnapshotVolume() {
            return externalSnapshotVolume;
        }
    }
}
