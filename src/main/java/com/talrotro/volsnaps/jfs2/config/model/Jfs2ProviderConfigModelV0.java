/*
 * Holds the version-0 JFS2 provider configuration as Jackson builds it from the input, with one
 * immutable object for the provider and one per volume. Each JsonCreator constructor receives the
 * named properties directly and the getters return them unchanged; V0ConfigAdapter is where unset
 * markers such as null or 0 become empty values. The per-volume map is copied on construction, so
 * later changes to the map Jackson passed in do not reach this object.
 */
package com.talrotro.volsnaps.jfs2.config.model;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Jfs2ProviderConfigModelV0 extends Jfs2ProviderConfigModel {
    private final boolean enabled;
    private final Jfs2SnapshotType defaultSnapshotType;
    /**
     * Primitive int, so under Jackson's default handling a property missing from the input arrives
     * here as 0.
     */
    private final int defaultExternalSnapshotSizePercent;
    private final String snapshotMountRoot;
    private final Map<String, VolumeConfig> volumeConfig;

    @JsonCreator
    public Jfs2ProviderConfigModelV0(
        @JsonProperty("enabled") boolean enabled,
        @JsonProperty("defaultSnapshotType") Jfs2SnapshotType defaultSnapshotType,
        @JsonProperty("defaultExternalSnapshotSizePercent") int defaultExternalSnapshotSizePercent,
        @JsonProperty("snapshotMountRoot") String snapshotMountRoot,
        @JsonProperty("volumeConfig") Map<String, VolumeConfig> volumeConfig) {
        this.enabled = enabled;
        this.defaultSnapshotType = defaultSnapshotType;
        this.defaultExternalSnapshotSizePercent = defaultExternalSnapshotSizePercent;
        this.snapshotMountRoot = snapshotMountRoot;
        // A null map from the input becomes an empty map, so getVolumeConfig never returns null;
        // ImmutableMap.copyOf also rejects null keys or values with a NullPointerException, which
        // fails construction.
        this.volumeConfig = volumeConfig != null ? ImmutableMap.copyOf(volumeConfig) : Collections.emptyMap();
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

    public Map<String, VolumeConfig> getVolumeConfig() {
        return volumeConfig;
    }

    public static class VolumeConfig {
        private final Jfs2SnapshotType snapshotType;
        /**
         * Boxed, unlike the provider-level percent, so an unset value stays null instead of
         * becoming 0.
         */
        private final Integer externalSnapshotSizePercent;
        private final String externalSnapshotVolume;

        @JsonCreator
        public VolumeConfig(@JsonProperty("snapshotType") Jfs2SnapshotType snapshotType,
                            @JsonProperty("externalSnapshotSizePercent") Integer externalSnapshotSizePercent,
                            @JsonProperty("externalSnapshotVolume") String externalSnapshotVolume
        ) {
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

        @Override
        public String toString() {
            return "VolumeConfig{" +
                "snapshotType=" + snapshotType +
                ", externalSnapshotSizePercent=" + externalSnapshotSizePercent +
                ", externalSnapshotVolume=" + quoteString(externalSnapshotVolume) +
                '}';
        }
    }

    @Override
    public String toString() {
        return "Jfs2ProviderConfigModelV0{" +
            "enabled=" + enabled +
            ", defaultSnapshotType=" + defaultSnapshotType +
            ", defaultExternalSnapshotSizePercent=" + defaultExternalSnapshotSizePercent +
            ", snapshotMountRoot=" + quoteString(snapshotMountRoot) +
            ", volumeConfig=" + volumeConfig +
            '}';
    }

    @Nonnull
    private static String quoteString(@Nullable String s) {
        if (s == null)
            return "null";
        return "'" + s + '\'';
    }
}
