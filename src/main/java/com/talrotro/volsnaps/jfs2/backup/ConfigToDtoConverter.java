/*
 * Builds a transfer model from an annotated provider configuration, passing each value on together
 * with its annotation converted by toDto. Per-volume entries are rebuilt into a map keyed by the
 * same volume names. Annotations holding Path values are rebuilt as String annotations, matching
 * the mount root, which is passed on as a string. Absent optional volume values become null,
 * except the size percent, which becomes 0.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2ProviderAnnotatedTransferModel;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.google.common.base.Functions;
import com.talrotro.volsnap.config.ConfigAnnotation;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderAnnotatedConfig;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

class ConfigToDtoConverter {
  /**
   * Convert between configuration representation (Jfs2ProviderAnnotatedConfig) and DTO
   * (Jfs2ProviderAnnotatedTransferModel)
   */
  static Jfs2ProviderAnnotatedTransferModel configToDto(Jfs2ProviderAnnotatedConfig config) {
    // Keys come from the map's own key set, so toMap never meets a duplicate key; each key is then
    // looked up again in the same map.
    Map<String, Jfs2ProviderAnnotatedTransferModel.VolumeAnnotatedTransferModel> volumeConfig = config.getAnnotatedVolumeConfig().keySet().stream()
        .collect(Collectors.toMap(Functions.identity(), volumeName -> {
          Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig vc = config.getAnnotatedVolumeConfig().get(volumeName);
          return new Jfs2ProviderAnnotatedTransferModel.VolumeAnnotatedTransferModel(
              vc.getSnapshotType().orElse(null),
              convertSnapshotTypeAnnotation(vc.getSnapshotTypeAnnotation()).toDto(),
              vc.getExternalSnapshotSizePercent().orElse(0),
              vc.getExternalSnapshotSizePercentAnnotation().toDto(),
              vc.getExternalSnapshotVolume().orElse(null),
              vc.getExternalSnapshotVolumeAnnotation().toDto());
        }));
    return new Jfs2ProviderAnnotatedTransferModel(
        config.isEnabled(),
        config.getEnabledAnnotation().toDto(),
        config.getDefaultSnapshotType(),
        convertSnapshotTypeAnnotation(config.getDefaultSnapshotTypeAnnotation()).toDto(),
        config.getDefaultExternalSnapshotSizePercent(),
        config.getDefaultExternalSnapshotSizePercentAnnotation().toDto(),
        config.getSnapshotMountRoot().toString(),
        convertPathAnnotation(config.getSnapshotMountRootAnnotation()).toDto(),
        volumeConfig);
  }

  /**
   * Rebuilds a new annotation from the source and its default, stored and profiled values, with
   * the same type parameter, before toDto is called on it.
   */
  private static ConfigAnnotation<Jfs2SnapshotType> convertSnapshotTypeAnnotation(ConfigAnnotation<Jfs2SnapshotType> src) {
    return new ConfigAnnotation<>(
        src.getSource(),
        src.getDefaultValue(),
        src.getStoredValue(),
        src.getProfiledValue());
  }

  /**
   * Maps each optional Path with Path::toString, so an empty Optional stays empty; the source is
   * passed on unchanged.
   */
  private static ConfigAnnotation<String> convertPathAnnotation(ConfigAnnotation<Path> src) {
    return new ConfigAnnotation<>(
        src.getSource(),
        src.getDefaultValue().map(Path::toString),
        src.getStoredValue().map(Path::toString),
        src.getProfiledValue().map(Path::toString));
  }
}
