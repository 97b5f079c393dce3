/*
 * Extends the plain JFS2 provider model with a ConfigAnnotationTransferModel beside each global
 * setting and, through VolumeAnnotatedTransferModel, beside each per-volume setting. Each
 * constructor hands the plain values to its super constructor and keeps only the annotations. The
 * inherited getters therefore give the effective values, and the annotation getters tell which
 * layer supplied each one. The volume map passed up holds annotated volumes, which the parent's
 * wildcard map type accepts as it stands.
 */
package com.jalvelio.dto.volsnaps.jfs2;

import com.jalvelio.dto.volsnaps.ConfigAnnotationTransferModel;

import java.util.Map;

/**
 * The merged JFS2 snapshot configuration as the UI shows it: each value with where it came from.
 */
public class Jfs2ProviderAnnotatedTransferModel extends Jfs2ProviderTransferModel {

    private final ConfigAnnotationTransferModel<Boolean> enabledAnnotation;
    private final ConfigAnnotationTransferModel<Jfs2SnapshotType> defaultSnapshotTypeAnnotation;
    private final ConfigAnnotationTransferModel<Integer> defaultExternalSnapshotSizePercentAnnotation;
    private final ConfigAnnotationTransferModel<String> snapshotMountRootAnnotation;

    public Jfs2ProviderAnnotatedTransferModel(boolean enabled,
                                              ConfigAnnotationTransferModel<Boolean> enabledAnnotation,
                                              Jfs2SnapshotType defaultSnapshotType,
                                              ConfigAnnotationTransferModel<Jfs2SnapshotType> defaultSnapshotTypeAnnotation,
                                              int defaultExternalSnapshotSizePercent,
                                              ConfigAnnotationTransferModel<Integer> defaultExternalSnapshotSizePercentAnnotation,
                                              String snapshotMountRoot,
                                              ConfigAnnotationTransferModel<String> snapshotMountRootAnnotation,
                                              Map<String, VolumeAnnotatedTransferModel> volumeConfig) {
        // The parent stores the annotated volume map under its wildcard type and replaces a null
        // with an empty map, so getVolumeConfig never returns null for this class either.
        super(enabled, defaultSnapshotType, defaultExternalSnapshotSizePercent, snapshotMountRoot, volumeConfig);
        this.enabledAnnotation = enabledAnnotation;
        this.defaultSnapshotTypeAnnotation = defaultSnapshotTypeAnnotation;
        this.defaultExternalSnapshotSizePercentAnnotation = defaultExternalSnapshotSizePercentAnnotation;
        this.snapshotMountRootAnnotation = snapshotMountRootAnnotation;
    }

    public ConfigAnnotationTransferModel<Boolean> getEnabledAnnotation() {
        return enabledAnnotation;
    }

    public ConfigAnnotationTransferModel<Jfs2SnapshotType> getDefaultSnapshotTypeAnnotation() {
        return defaultSnapshotTypeAnnotation;
    }

    public ConfigAnnotationTransferModel<Integer> getDefaultExternalSnapshotSizePercentAnnotation() {
        return defaultExternalSnapshotSizePercentAnnotation;
    }

    public ConfigAnnotationTransferModel<String> getSnapshotMountRootAnnotation() {
        return snapshotMountRootAnnotation;
    }

    /**
     * The settings of one volume with where they came from; the size percent is 0 where no layer
     * sets it.
     */
    public static class VolumeAnnotatedTransferModel extends VolumeTransferModel {
        private final ConfigAnnotationTransferModel<Jfs2SnapshotType> snapshotTypeAnnotation;
        private final ConfigAnnotationTransferModel<Integer> externalSnapshotSizePercentAnnotation;
        private final ConfigAnnotationTransferModel<String> externalSnapshotVolumeAnnotation;

        /**
         * The size percent arrives as a plain int and is boxed into the parent's Integer field. An
         * annotated volume therefore never reports null for it: when no layer sets a percent,
         * getExternalSnapshotSizePercent returns 0.
         */
        public VolumeAnnotatedTransferModel(Jfs2SnapshotType snapshotType,
                                            ConfigAnnotationTransferModel<Jfs2SnapshotType> snapshotTypeAnnotation,
                                            int externalSnapshotSizePercent,
                                            ConfigAnnotationTransferModel<Integer> externalSnapshotSizePercentAnnotation,
                                            String externalSnapshotVolume,
                                            ConfigAnnotationTransferModel<String> externalSnapshotVolumeAnnotation) {
            // The annotations stay here and the values go to the parent, so getSnapshotType and
            // the other inherited getters work for annotated and plain volumes alike.
            super(snapshotType, externalSnapshotSizePercent, externalSnapshotVolume);
            this.snapshotTypeAnnotation = snapshotTypeAnnotation;
            this.externalSnapshotSizePercentAnnotation = externalSnapshotSizePercentAnnotation;
            this.externalSnapshotVolumeAnnotation = externalSnapshotVolumeAnnotation;
        }

        public ConfigAnnotationTransferModel<Jfs2SnapshotType> getSnapshotTypeAnnotation() {
            return snapshotTypeAnnotation;
        }

        public ConfigAnnotationTransferModel<Integer> getExternalSnapshotSizePercentAnnotation() {
            return externalSnapshotSizePercentAnnotation;
        }

        public ConfigAnnotationTransferModel<String> getExternalSnapshotVolumeAnnotation() {
            return externalSnapshotVolumeAnnotation;
        }
    }
}
