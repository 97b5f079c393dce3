/*
 * Chooses, for one mount point, how paths under it are redirected during a backup. Network volumes
 * get no function. Special volumes, and volumes that are too large or unsupported, get a
 * MountPointRedirectionFunction over the live volume root. Supported volumes are added to the
 * VssBackupSet and use the snapshot's redirection instead. Informational messages are suppressed
 * when the backup set is disabled.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.disk.NetworkVolume;
import com.jalvelio.disk.SpecialVolume;
import com.jalvelio.scan.Volume;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.google.common.base.Joiner;
import com.talrotro.volsnap.MountPointRedirectionFunction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VssUtils {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(
          Win32VssUtils.class
      );

  private static void logInfo(VssBackupSet backupSet, String msg) {
    // No logging when vss snapshots are disabled.
    if (!backupSet.isEnabled()) {
      return;
    }

    LOGGER.info(msg);
  }

  /**
   * Returns empty for network volumes and when resolving the volume name throws an IOException.
   */
  static Optional<Function<TreePath, TreePath>> createMountPointRedirectionFunction(
      VssVolumeProvider vssVolumeProvider,
      VssBackupSet vssBackupSet,
      Volume volume,
      TreePath mount,
      FileRedirectTracker fileRedirectTracker,
      StringResource strRes)
  {
    String mountPointDisplayPath = mount.getDisplayPath(File.separator);

    if (volume instanceof NetworkVolume) { // do not create a snapshot for a network share!
      logInfo(vssBackupSet, strRes.format("snapshot.not.supported.for.network.share.0",
          mountPointDisplayPath));
      return Optional.empty();
    } else if (volume instanceof SpecialVolume) {
      return Optional.of(
          new MountPointRedirectionFunction(
              mount,
              volume::getRootPath,
              Optional.ofNullable(fileRedirectTracker)));
    }

    try {
      String fullPath = mount.getFullPath(Joiner.on(File.separatorChar));
      String volumeName = vssBackupSet.getVolumeNameForPath(fullPath);

      // The size check runs before the support check, so an oversized volume is never added to the
      // snapshot even if VSS supports it.
      if (volumeUnderSizeLimit(fullPath)) {
        if (vssBackupSet.isVolumeSupported(volumeName)) {
          Optional<VssProvider> vssProvider = vssVolumeProvider.get(fullPath, volumeName);
          // With no specific provider, the name comes from the default-provider resource and
          // addVolume receives null.
          String vssProviderName = vssProvider.isPresent()
              ? String.format("'%s' (%s)", vssProvider.get().getName(), vssProvider.get().getId())
              : strRes.getString("vss.default.provider.name");

          logInfo(vssBackupSet, strRes.format("adding.volume.0.to.snapshot.with.provider.1",
              mountPointDisplayPath, vssProviderName));

          VssSnapshot snapshot = vssBackupSet.addVolume(volumeName, vssProvider.orElse(null));
          // The snapshot's redirection function is looked up on each call rather than captured
          // once.
          return Optional.of(
              path -> snapshot.getRedirectionFunction(mount).apply(path));
        } else {
          logInfo(vssBackupSet, strRes.format("snapshot.not.supported.for.path.0",
              mountPointDisplayPath));
        }
      } else {
        logInfo(vssBackupSet, strRes.format("snapshot.not.supported.for.large.volumes.0",
            mountPointDisplayPath));
      }

      // Reached for oversized and unsupported volumes, so their paths resolve against the live
      // volume root instead of a snapshot.
      return Optional.of(
          new MountPointRedirectionFunction(
              mount,
              volume::getRootPath,
              Optional.ofNullable(fileRedirectTracker)));
    } catch (FileNotFoundException ex) {
      // A missing path is logged at debug level and other I/O failures as a warning; both fall
      // through to the empty result.
      LOGGER.debug(strRes.format("could.not.determine.volume.name.for.missing.path.0",
          mountPointDisplayPath), ex);
    } catch (IOException e) {
      LOGGER.warn(strRes.format("could.not.determine.volume.name.for.path.0",
          mountPointDisplayPath), e);
    }

    return Optional.empty();
  }

  private static boolean volumeUnderSizeLimit(String path) {
    File volumeFile = new File(path);
    try {
      // getTotalSpace returns 0 when the path names no partition, which counts as under the limit;
      // a SecurityException also yields true, so the snapshot is still attempted.
      long bytes = volumeFile.getTotalSpace();
      return bytes < 70360154226688L;
    } catch (SecurityException ex) {
      LOGGER.debug(String.format("could not determine size for volume '%s'", path), ex);
      return true;
    }
  }
}
