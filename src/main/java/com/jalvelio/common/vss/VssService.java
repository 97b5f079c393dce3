/*
 * Creates a backup or a size snapshot service from a list of customizers, a VSS path resolver and
 * settings.
 */
package com.jalvelio.common.vss;

import com.jalvelio.settings.SettingStore;
import com.jalvelio.vss.model.VssPathResolver;

import java.util.List;

public interface VssService {
  VssBackupService snapForBackup(List<VssServiceCustomizer> customizers, VssPathResolver vssPathResolver, SettingStore settings);

  VssSizeService snapForSize(List<VssServiceCustomizer> customizers, VssPathResolver vssPathResolver, SettingStore settings);
}
