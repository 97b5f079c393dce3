/*
 * Turns a transfer model into the version-0 stored configuration model. It carries over the
 * enabled flag, the defaults, the mount root and a per-volume map keyed by the same volume names.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2ProviderTransferModel;
import com.google.common.base.Functions;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModelV0;

import java.util.Map;
import java.util.stream.Collectors;

class DtoToStoredConverter {
  /**
   * Convert between DTO (Jfs2ProviderTransferModel) and configuration storage representation (Jfs2ProviderConfigModelV0)
   */
  static Jfs2ProviderConfigModelV0 dtoToStored(Jfs2ProviderTransferModel dto) {
    // Each stored volume entry keeps only its snapshot type, size percent and external volume; no
    // defaults are filled in here.
    Map<String, Jfs2ProviderConfigModelV0.VolumeConfig> volumeConfig = dto.getVolumeConfig().keySet().stream()
        .collect(Collectors.toMap(Functions.identity(), volumeName -> {
          Jfs2ProviderTransferModel.VolumeTransferModel vc = dto.getVolumeConfig().get(volumeName);
          return new Jfs2ProviderConfigModelV0.VolumeConfig(
              vc.getSnapshotType(),
              vc.getExternalSnapshotSizePercent(),
              vc.getExternalSnapshotVolume());
        }));
    return new Jfs2ProviderConfigModelV0(
        dto.isEnabled(),
        dto.getDefaultSnapshotType(),
        dto.getDefaultExternalSnapshotSizePercent(),
        dto.getSnapshotMountRoot(),
        volumeConfig);
  }
}
