/*
 * Collects the scanned volumes for a backup and, on build, pairs each mounted JFS2 volume with an
 * added volume that shares a mount point, making one snapshot factory per pair. The volume's
 * configured snapshot type picks an internal or an external factory. An external factory uses
 * either a named snapshot volume or a size percent. The factories go to a new snapshot set; when
 * no mounted JFS2 volume matches, build returns null.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.scan.Volume;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;
import com.talrotro.volsnap.spi.BackupSnapshotSetBuilder;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2SnapshotFactory;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderIntegratedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2BackupSnapshotSetBuilder implements BackupSnapshotSetBuilder {
  private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2BackupSnapshotSetBuilder.class);
  private final Jfs2ProviderIntegratedConfig config;
  private final String backupDate;
  private final Jfs2 jfs2;
  private final StringResource strRes;

  /**
   * Filled by addVolume in call order; build reads it when called, so volumes added afterwards are
   * not snapshotted.
   */
  private final List<Volume> volumes = new ArrayList<>();
  private final TreePathFactory treePathFactory;

  Jfs2BackupSnapshotSetBuilder(Jfs2ProviderIntegratedConfig config, String backupDate, Jfs2 jfs2,
      StringResource strRes, TreePathFactory treePathFactory) {
    this.config = config;
    this.backupDate = backupDate;
    this.jfs2 = jfs2;
    this.strRes = strRes;

    this.treePathFactory = treePathFactory;
  }

  @Override
  public BackupSnapshotSetBuilder addVolume(Volume volume) {
    this.volumes.add(volume);
    return this;
  }

  @Override
  public BackupSnapshotSet build() throws CalculationExecutionException {
    LOGGER.info(strRes.getString("jfs2.setting.up.snapshots"));

    try {
      // Each mounted JFS2 volume yields at most one factory; JFS2 volumes that match no added
      // volume are dropped.
      List<Jfs2SnapshotFactory> snapshotFactories = jfs2.getMountedVolumes().stream()
          .map(this::createSnapshotFactory)
          .filter(Optional::isPresent)
          .map(Optional::get)
          .collect(Collectors.toList());

      if (snapshotFactories.isEmpty()) {
        // No snapshot set is made when nothing matches, for example when no added volume shares a
        // mount point with any mounted JFS2 volume.
        return null;
      }

      return new Jfs2BackupSnapshotSet(snapshotFactories, strRes, treePathFactory);
    } catch (Exception e) {
      // Any Exception, checked or not, from listing volumes or creating factories is wrapped here.
      throw new CalculationExecutionException(e);
    }
  }

  private Optional<Jfs2SnapshotFactory> createSnapshotFactory(Jfs2Volume jfs2Volume) {
    // If several added volumes share a mount point with this JFS2 volume, only the first in
    // addVolume order is used, and its name selects the per-volume config.
    return volumes.stream()
        .filter(volume -> isMatchingJfs2Volume(volume, jfs2Volume))
        .map(volume -> {
          Jfs2ProviderIntegratedConfig.VolumeConfig volumeConfig = config.getVolumeConfig(volume.getName());
          switch (volumeConfig.getSnapshotType()) {
            case INTERNAL:
              return createInternalSnapshotFactory(jfs2Volume);
            case EXTERNAL:
              return createExternalSnapshotFactory(jfs2Volume, volumeConfig);
            default:
              // Only INTERNAL and EXTERNAL are handled; AssertionError is an Error, not an
              // Exception, so the catch in build does not wrap it.
              throw new AssertionError("Unimplemented snapshot type " + volumeConfig.getSnapshotType());
          }
        }).findFirst();
  }

  private boolean isMatchingJfs2Volume(Volume volume, Jfs2Volume jfs2Volume) {
    // Same string-to-TreePath conversion as in the snapshot set, so both compare mount points the
    // same way.
    TreePath jfsVolumeMountPoint = treePathFactory.parse(jfs2Volume.getMountPoint().toString());
    return volume.getMountPoints().stream()
        .map(Volume.MountPoint::getTreePath)
        .anyMatch(jfsVolumeMountPoint::equals);
  }

  private Jfs2SnapshotFactory createInternalSnapshotFactory(Jfs2Volume jfs2Volume) {
    return jfs2.createInternalSnapshot(jfs2Volume, backupDate);
  }

  private Jfs2SnapshotFactory createExternalSnapshotFactory(Jfs2Volume jfs2Volume, Jfs2ProviderIntegratedConfig.VolumeConfig volumeConfig) {
    // A configured external snapshot volume takes precedence; the size percent is used only when
    // no volume is set.
    if (volumeConfig.getExternalSnapshotVolume().isPresent()) {
      return jfs2.createExternalSnapshot(jfs2Volume, backupDate, config.getSnapshotMountRoot(),
          volumeConfig.getExternalSnapshotVolume().get());
    } else {
      return jfs2.createExternalSnapshot(jfs2Volume, backupDate, config.getSnapshotMountRoot(),
          volumeConfig.getExternalSnapshotSizePercent());
    }
  }
}
