/*
 * Decides whether deduplication can rely on a VSS snapshot for a mount point, and logs the reason
 * when it cannot. The checks run in order: the backup set must be enabled, the path must be
 * neither a network path nor a special path, and the volume resolved from the full path must be
 * supported by the set.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.SpecialPath;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.NetworkPath;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.vss.VssBackupSet;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VssFunctions {
  /**
   * Logs under the Win32VssUtils category, not under this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssUtils.class);

  static boolean isDeduplicationSupported(TreePath mountPoint, VssBackupSet set, StringResource strRes) {
    if (!set.isEnabled()) {
      LOGGER.info(strRes.format("de.dupe.unavailable.0.disabled", mountPoint.getDisplayPath(File.separator)));
      return false;
    }

    // VSS is not available for network and special paths
    if (NetworkPath.isNetworkPath(mountPoint) || SpecialPath.isSpecialPath(mountPoint)) {
      LOGGER.info(strRes.format("de.dupe.unavailable.0.vss.not.supported", mountPoint.getDisplayPath(File.separator)));
      return false;
    }

    try {
      String fullPath = mountPoint.getFullPath(Joiner.on(File.separatorChar));
      String volumeName = set.getVolumeNameForPath(fullPath);
      boolean volumeSupported = set.isVolumeSupported(volumeName);
      if (!volumeSupported) {
        LOGGER.info(strRes.format("de.dupe.unavailable.0.vss.not.supported", mountPoint.getDisplayPath(File.separator)));
      }
      return volumeSupported;
    } catch (IOException ioException) {
      // An IOException while resolving the volume counts as unsupported and is logged only at
      // debug level.
      LOGGER.debug(strRes.format("de.dupe.unavailable.0", mountPoint.getDisplayPath(File.separator)), ioException);
      return false;
    }
  }
}
