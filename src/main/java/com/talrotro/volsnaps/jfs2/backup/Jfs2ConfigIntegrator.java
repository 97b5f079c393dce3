/*
 * Turns an annotated JFS2 configuration into the concrete values the provider uses. The enabled
 * flag and the mount root pass straight through. A volume lookup always returns a VolumeConfig:
 * any missing snapshot type or size percent is filled from the annotated top-level defaults.
 * Volumes without an entry get those defaults and no external snapshot volume.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.config.VolumeSnapshotConfig;
import com.talrotro.volsnap.spi.ProviderConfigIntegrator;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderAnnotatedConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderIntegratedConfig;

import java.nio.file.Path;
import java.util.Optional;

class Jfs2ConfigIntegrator
		implements ProviderConfigIntegrator<Jfs2ProviderAnnotatedConfig, Jfs2ProviderIntegratedConfig> {
	@Override
	public Jfs2ProviderIntegratedConfig integrateConfiguration(
			VolumeSnapshotConfig parent,
			Jfs2ProviderAnnotatedConfig annotatedConfig) {
		return new Jfs2ProviderIntegratedConfig() {

			public boolean isEnabled() {
				return annotatedConfig.isEnabled();
			}

			@Override
			public Path getSnapshotMountRoot() {
				return annotatedConfig.getSnapshotMountRoot();
			}

			@Override
			public Jfs2ProviderIntegratedConfig.VolumeConfig getVolumeConfig(String volumeName) {
				// The volume config is empty when the annotated config has no entry for this name.
				// With Jfs2ConfigAnnotater, that includes names that appear only in defaults.
				Optional<? extends Jfs2ProviderConfig.VolumeConfig> volumeConfig =
						annotatedConfig.getVolumeConfig(volumeName);
				if (volumeConfig.isPresent()) {
					return new Jfs2ProviderIntegratedConfig.VolumeConfig() {
						@Override
						public Jfs2SnapshotType getSnapshotType() {
							// If the volume sets no type, the top-level default applies. For
							// example, a volume with only a size percent still gets
							// annotatedConfig's default snapshot type. The orElse argument is
							// evaluated on every call, even when the volume sets a type.
							return
									volumeConfig.get().getSnapshotType().orElse(
											annotatedConfig.getDefaultSnapshotType());
						}

						@Override
						public int getExternalSnapshotSizePercent() {
							return
									volumeConfig.get().getExternalSnapshotSizePercent().orElse(
											annotatedConfig.getDefaultExternalSnapshotSizePercent());
						}

						@Override
						public Optional<String> getExternalSnapshotVolume() {
							// There is no top-level fallback for the external snapshot volume, so
							// it stays empty unless the volume config sets it.
							return volumeConfig.get().getExternalSnapshotVolume();
						}
					};
				} else {
					// An unknown volume still gets a usable config, so this method never returns
					// null.
					return new Jfs2ProviderIntegratedConfig.VolumeConfig() {
						@Override
						public Jfs2SnapshotType getSnapshotType() {
							return annotatedConfig.getDefaultSnapshotType();
						}

						@Override
						public int getExternalSnapshotSizePercent() {
							return annotatedConfig.getDefaultExternalSnapshotSizePercent();
						}

						@Override
						public Optional<String> getExternalSnapshotVolume() {
							return Optional.empty();
						}
					};
				}
			}
		};
	}
}
