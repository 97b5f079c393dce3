/*
 * Creates, mounts and deletes JFS2 snapshots for a backup run, and redirects paths on snapshotted
 * volumes to their snapshot mount points. start first creates a snapshot from every factory and
 * only then mounts each one. The created snapshots are kept in one list that done and abort both
 * walk to delete them. Volumes are matched by comparing parsed mount point paths, and volume
 * deduplication is reported as unsupported for every mount point.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.scan.Volume;
import com.talrotro.volsnap.MountPointRedirectionFunction;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2SnapshotFactory;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2BackupSnapshotSet implements BackupSnapshotSet {
  private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2BackupSnapshotSet.class);

  private final List<Jfs2SnapshotFactory> snapshotFactories;
  private final StringResource strRes;
  private final TreePathFactory treePathFactory;
  /**
   * Filled by start in factory order; close deletes whatever it holds, so snapshots created before
   * a failure are still deleted if done or abort is called later.
   */
  private final List<Jfs2Snapshot> snapshots;

  Jfs2BackupSnapshotSet(List<Jfs2SnapshotFactory> snapshotFactories, StringResource strRes, TreePathFactory treePathFactory) {
    this.snapshotFactories = snapshotFactories;
    this.strRes = strRes;
    this.treePathFactory = treePathFactory;

    this.snapshots = new ArrayList<>();
  }

  @Override
  public boolean isVolumeDeduplicationSupported(TreePath mountPoint) {
    return false;
  }

  @Override
  public Optional<Function<TreePath, TreePath>> createMountPointRedirectionFunction(Volume volume, TreePath mountPoint,
      FileRedirectTracker fileRedirectTracker) {
    // The first factory whose volume shares a mount point with the given volume is used; if none
    // match, the result is empty and no redirection is made. The target is given as a lambda that
    // parses the factory's snapshot mount point.
    return snapshotFactories.stream()
        .filter(snapshotFactory -> volumeMatches(snapshotFactory.getVolume(), volume))
        .findFirst()
        .map(snapshotFactory -> new MountPointRedirectionFunction(mountPoint, () -> treePathFactory.parse(snapshotFactory.getMountPoint().toString())));
  }

  private boolean volumeMatches(Jfs2Volume snapshottedVolume, Volume volume) {
    // The JFS2 mount point goes through its string form so it can be compared by equals with the
    // volume's TreePath mount points.
    TreePath snapshottedVolumeMountPoint = treePathFactory.parse(snapshottedVolume.getMountPoint().toString());
    return volume.getMountPoints().stream()
        .map(Volume.MountPoint::getTreePath)
        .anyMatch(snapshottedVolumeMountPoint::equals);
  }

  @Override
  public void start(CancellationToken cancellationToken) throws CalculationExecutionException {
    // A creation failure stops the loop and is wrapped, leaving the snapshots already created in
    // the list and none mounted.
    for (Jfs2SnapshotFactory snapshotFactory : snapshotFactories) {
      // Cancellation is checked before each create and before each mount.
      cancellationToken.check();

      try {
        snapshots.add(snapshotFactory.create());
      } catch (Jfs2Exception ex) {
        throw new CalculationExecutionException(ex);
      }
    }

    for (Jfs2Snapshot snapshot : snapshots) {
      cancellationToken.check();
      try {
        snapshot.mount();
      } catch (Jfs2Exception ex) {
        // Logs the volume and snapshot mount point that failed before the exception is wrapped and
        // thrown.
        LOGGER.error(strRes.format("jfs2.error.mounting.snapshot.of.0.at.1", snapshot.getVolume().getMountPoint(), snapshot.getMountPoint()));
        throw new CalculationExecutionException(ex);
      }
    }
  }

  @Override
  public void done(CancellationToken cancellationToken) {
    close();
  }

  @Override
  public void abort(CancellationSource source) {
    close();
  }

  /**
   * Delete failures are logged and skipped, so every remaining snapshot is still tried; the list
   * is not cleared, so a second call repeats the deletes.
   */
  private void close() {
    for (final Jfs2Snapshot snapshot : snapshots) {
      try {
        snapshot.delete();
      } catch (Jfs2Exception ex) {
        LOGGER.error(strRes.format("jfs2.error.deleting.snapshot.of.0", snapshot.getVolume().getMountPoint()), ex);
      }
    }
  }
}
