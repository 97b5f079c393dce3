/*
 * Merges JFS2 provider settings from three layers, where a profiled value wins over a stored one
 * and a stored value wins over the default. Each plain getter returns the winning value. Each
 * matching *Annotation getter reports which layer won, together with the default, stored and
 * profiled candidates. The returned objects are anonymous classes that hold only the captured
 * sources and query them again on every call. Per-volume settings go through annotateVolumeConfig,
 * where the defaults are optional too, so a volume setting can resolve to empty.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnap.config.ConfigAnnotation;
import com.talrotro.volsnap.config.VolumeSnapshotConfig;
import com.talrotro.volsnap.spi.ProviderConfigAnnotater;
import com.talrotro.volsnap.spi.ProviderOptionalConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderAnnotatedConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderOptionalConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

class Jfs2ConfigAnnotater implements
		ProviderConfigAnnotater<Jfs2ProviderConfig, Jfs2ProviderOptionalConfig, Jfs2ProviderAnnotatedConfig> {
	@Override
	public Jfs2ProviderAnnotatedConfig annotateConfiguration(final VolumeSnapshotConfig parent,
															 final Optional<Jfs2ProviderOptionalConfig> profiled,
															 final Optional<Jfs2ProviderOptionalConfig> stored,
															 final Jfs2ProviderConfig defaults) {
		// Nothing is resolved up front: every getter below reads profiled, stored and defaults at
		// call time.
		return new Jfs2ProviderAnnotatedConfig() {
			@Override
			public Jfs2SnapshotType getDefaultSnapshotType() {
				// The precedence is first match wins. For example, if profiled exists but has no
				// snapshot type and stored has one, stored's type is returned, and defaults is
				// consulted only when neither layer sets it.
				if (profiled.isPresent() && profiled.get().getDefaultSnapshotType().isPresent()) {
					return profiled.get().getDefaultSnapshotType().get();
				} else if (stored.isPresent() && stored.get().getDefaultSnapshotType().isPresent()) {
					return stored.get().getDefaultSnapshotType().get();
				} else {
					return defaults.getDefaultSnapshotType();
				}
			}

			@Override
			public ConfigAnnotation<Jfs2SnapshotType> getDefaultSnapshotTypeAnnotation() {
				// The nested ternary reads as profiled ? PROFILED : (stored ? STORED : DEFAULTED),
				// which is the same test order as the getter, so the reported source always names
				// the layer whose value the getter returns.
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getDefaultSnapshotType().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getDefaultSnapshotType().isPresent()
						? ConfigAnnotation.Source.STORED : ConfigAnnotation.Source.DEFAULTED;

				// flatMap folds both "no stored config" and "stored config without this setting"
				// into one empty Optional.
				Optional<Jfs2SnapshotType> storedType = stored
						.flatMap(Jfs2ProviderOptionalConfig::getDefaultSnapshotType);

				Optional<Jfs2SnapshotType> profiledType = profiled
						.flatMap(Jfs2ProviderOptionalConfig::getDefaultSnapshotType);

				// The default layer always supplies a value here, so it is wrapped with
				// Optional.of, which throws NullPointerException if the default getter returns
				// null.
				return new ConfigAnnotation<>(source, Optional.of(defaults.getDefaultSnapshotType()), storedType,
						profiledType);
			}

			@Override
			public int getDefaultExternalSnapshotSizePercent() {
				if (profiled.isPresent() && profiled.get().getDefaultExternalSnapshotSizePercent().isPresent()) {
					return profiled.get().getDefaultExternalSnapshotSizePercent().getAsInt();
				} else if (stored.isPresent() && stored.get().getDefaultExternalSnapshotSizePercent().isPresent()) {
					return stored.get().getDefaultExternalSnapshotSizePercent().getAsInt();
				} else {
					return defaults.getDefaultExternalSnapshotSizePercent();
				}
			}

			@Override
			public ConfigAnnotation<Integer> getDefaultExternalSnapshotSizePercentAnnotation() {
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getDefaultExternalSnapshotSizePercent().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getDefaultExternalSnapshotSizePercent().isPresent()
						? ConfigAnnotation.Source.STORED
						: ConfigAnnotation.Source.DEFAULTED;

				// The getter yields an OptionalInt, which cannot be flatMapped into an Optional.
				// map followed by orElse(OptionalInt.empty()) covers the case where the stored
				// config is absent.
				OptionalInt storedSize = stored
						.map(Jfs2ProviderOptionalConfig::getDefaultExternalSnapshotSizePercent)
						.orElse(OptionalInt.empty());

				OptionalInt profiledSize = profiled
						.map(Jfs2ProviderOptionalConfig::getDefaultExternalSnapshotSizePercent)
						.orElse(OptionalInt.empty());

				// ConfigAnnotation takes Optional<Integer>, so each OptionalInt is boxed by hand,
				// and an empty one stays empty.
				return new ConfigAnnotation<>(source,
						Optional.of(defaults.getDefaultExternalSnapshotSizePercent()),
						storedSize.isPresent()
								? Optional.of(storedSize.getAsInt()) : Optional.empty(),
						profiledSize.isPresent()
								? Optional.of(profiledSize.getAsInt()) : Optional.empty());
			}

			@Override
			public Path getSnapshotMountRoot() {
				if (profiled.isPresent() && profiled.get().getSnapshotMountRoot().isPresent()) {
					return profiled.get().getSnapshotMountRoot().get();
				} else if (stored.isPresent() && stored.get().getSnapshotMountRoot().isPresent()) {
					return stored.get().getSnapshotMountRoot().get();
				} else {
					return defaults.getSnapshotMountRoot();
				}
			}

			@Override
			public ConfigAnnotation<Path> getSnapshotMountRootAnnotation() {
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getSnapshotMountRoot().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getSnapshotMountRoot().isPresent()
						? ConfigAnnotation.Source.STORED : ConfigAnnotation.Source.DEFAULTED;

				Optional<Path> storedRoot = stored
						.flatMap(Jfs2ProviderOptionalConfig::getSnapshotMountRoot);

				Optional<Path> profiledRoot = profiled
						.flatMap(Jfs2ProviderOptionalConfig::getSnapshotMountRoot);

				return new ConfigAnnotation<>(source, Optional.of(defaults.getSnapshotMountRoot()), storedRoot,
						profiledRoot);
			}

			@Override
			public Map<String, ? extends Jfs2ProviderConfig.VolumeConfig> getVolumeConfig() {
				// This delegates to the annotated map, so it lists only volumes that have a
				// profiled or stored entry.
				return getAnnotatedVolumeConfig();
			}

			@Override
			public Map<String, Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig> getAnnotatedVolumeConfig() {
				// A new map is built on each call. Names that appear only in defaults are left out
				// because the per-volume lookup returns null for them. For example, with defaults
				// {a} and stored {b}, the map holds only b, merged with the defaults for b.
				Map<String, Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig> m = new HashMap<>();
				for (String volumeName : getVolumeNames()) {
					Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig cfg = getAnnotatedVolumeConfig(volumeName);
					if (cfg != null) {
						m.put(volumeName, cfg);
					}
				}
				return m;
			}

			private Set<String> getVolumeNames() {
				// The defaults' key set is copied into a new HashSet so that the addAll calls
				// below never write into the defaults map's view. The set is the union of the
				// volume names from all three layers.
				Set<String> volumeNames = new HashSet<>(defaults.getVolumeConfig().keySet());
				profiled.flatMap(Jfs2ProviderOptionalConfig::getVolumeConfig)
						.ifPresent(vc -> volumeNames.addAll(vc.keySet()));
				stored.flatMap(Jfs2ProviderOptionalConfig::getVolumeConfig)
						.ifPresent(vc -> volumeNames.addAll(vc.keySet()));
				return volumeNames;
			}

			@Override
			public Optional<? extends Jfs2ProviderConfig.VolumeConfig> getVolumeConfig(String volumeName) {
				// The helper's null, which means no profiled or stored entry, becomes
				// Optional.empty here.
				return Optional.ofNullable(getAnnotatedVolumeConfig(volumeName));
			}

			private Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig getAnnotatedVolumeConfig(String volumeName) {
				boolean storedVolumeConfigPresent =
						stored.isPresent() && stored.get().getVolumeConfig(volumeName).isPresent();
				boolean profiledVolumeConfigPresent =
						profiled.isPresent() && profiled.get().getVolumeConfig(volumeName).isPresent();

				// A profiled entry takes the lead. The stored entry is passed only if it exists,
				// so field-level fallback still works: profiled, then stored, then defaults.
				if (profiledVolumeConfigPresent) {
					Optional<? extends Jfs2ProviderOptionalConfig.VolumeConfig> storedVolumeConfig =
							storedVolumeConfigPresent ? stored.get().getVolumeConfig(volumeName) : Optional.empty();
					return annotateVolumeConfig(
							profiled.get().getVolumeConfig(volumeName),
							storedVolumeConfig,
							defaults.getVolumeConfig(volumeName)
					);
				}
				// In the stored-only case the profiled layer is empty, so every field resolves to
				// stored, then defaults.
				if (storedVolumeConfigPresent) {
					return annotateVolumeConfig(
							Optional.empty(),
							stored.get().getVolumeConfig(volumeName),
							defaults.getVolumeConfig(volumeName)
					);
				}
				// A name with only a default entry yields null, so callers see no volume config
				// for it.
				return null;
			}

			@Override
			public boolean isEnabled() {
				// The enabled flag follows the same profiled, then stored, then defaults order as
				// the other top-level settings.
				if (profiled.isPresent() && profiled.get().isEnabled().isPresent()) {
					return profiled.get().isEnabled().get();
				} else if (stored.isPresent() && stored.get().isEnabled().isPresent()) {
					return stored.get().isEnabled().get();
				} else {
					return defaults.isEnabled();
				}
			}

			@Override
			public ConfigAnnotation<Boolean> getEnabledAnnotation() {
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().isEnabled().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().isEnabled().isPresent()
						? ConfigAnnotation.Source.STORED : ConfigAnnotation.Source.DEFAULTED;

				// isEnabled is referenced through ProviderOptionalConfig, the supertype that
				// declares it, and it resolves against the same stored and profiled configs.
				return new ConfigAnnotation<>(source, Optional.of(defaults.isEnabled()),
						stored.flatMap(ProviderOptionalConfig::isEnabled),
						profiled.flatMap(ProviderOptionalConfig::isEnabled));
			}
		};
	}

	/**
	 * This builds the merged view of one volume. Unlike the top level, defaults may be absent and
	 * each default field is itself optional, so every getter can end in an empty result.
	 */
	private static Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig annotateVolumeConfig(
			Optional<? extends Jfs2ProviderOptionalConfig.VolumeConfig> profiled,
			Optional<? extends Jfs2ProviderOptionalConfig.VolumeConfig> stored,
			Optional<? extends Jfs2ProviderConfig.VolumeConfig> defaults) {
		return new Jfs2ProviderAnnotatedConfig.VolumeAnnotatedConfig() {
			@Override
			public Optional<Jfs2SnapshotType> getSnapshotType() {
				// The winning layer's own Optional is returned as is. If no layer sets the type,
				// the result is empty and not an error.
				if (profiled.isPresent() && profiled.get().getSnapshotType().isPresent()) {
					return profiled.get().getSnapshotType();
				} else if (stored.isPresent() && stored.get().getSnapshotType().isPresent()) {
					return stored.get().getSnapshotType();
				} else if (defaults.isPresent() && defaults.get().getSnapshotType().isPresent()) {
					return defaults.get().getSnapshotType();
				} else {
					return Optional.empty();
				}
			}

			@Override
			public ConfigAnnotation<Jfs2SnapshotType> getSnapshotTypeAnnotation() {
				// DEFAULTED is reported even when the default layer has no value either, so
				// callers must check the default candidate before using it.
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getSnapshotType().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getSnapshotType().isPresent()
						? ConfigAnnotation.Source.STORED : ConfigAnnotation.Source.DEFAULTED;

				Optional<Jfs2SnapshotType> storedType = stored
						.flatMap(Jfs2ProviderOptionalConfig.VolumeConfig::getSnapshotType);

				Optional<Jfs2SnapshotType> profiledType = profiled
						.flatMap(Jfs2ProviderOptionalConfig.VolumeConfig::getSnapshotType);

				// map yields Optional<Optional<T>>, and filter plus map(Optional::get) flattens
				// it, so this is empty when defaults is absent or sets no snapshot type.
				return new ConfigAnnotation<>(source,
						defaults.map(Jfs2ProviderConfig.VolumeConfig::getSnapshotType)
								.filter(Optional::isPresent).map(Optional::get), storedType,
						profiledType);
			}

			@Override
			public OptionalInt getExternalSnapshotSizePercent() {
				if (profiled.isPresent() && profiled.get().getExternalSnapshotSizePercent().isPresent()) {
					return profiled.get().getExternalSnapshotSizePercent();
				} else if (stored.isPresent() && stored.get().getExternalSnapshotSizePercent().isPresent()) {
					return stored.get().getExternalSnapshotSizePercent();
				} else if (defaults.isPresent() && defaults.get().getExternalSnapshotSizePercent().isPresent()) {
					return defaults.get().getExternalSnapshotSizePercent();
				} else {
					return OptionalInt.empty();
				}
			}

			@Override
			public ConfigAnnotation<Integer> getExternalSnapshotSizePercentAnnotation() {
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getExternalSnapshotSizePercent().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getExternalSnapshotSizePercent().isPresent()
						? ConfigAnnotation.Source.STORED
						: ConfigAnnotation.Source.DEFAULTED;

				// This is the same OptionalInt handling as at the top level: it is empty when the
				// stored volume config is absent or omits the percent.
				OptionalInt storedSize = stored
						.map(Jfs2ProviderOptionalConfig.VolumeConfig::getExternalSnapshotSizePercent)
						.orElse(OptionalInt.empty());

				OptionalInt profiledSize = profiled
						.map(Jfs2ProviderOptionalConfig.VolumeConfig::getExternalSnapshotSizePercent)
						.orElse(OptionalInt.empty());

				// The default percent is unboxed from OptionalInt into Optional<Integer> and stays
				// empty when no default volume config or value exists.
				return new ConfigAnnotation<>(source,
						defaults.map(Jfs2ProviderConfig.VolumeConfig::getExternalSnapshotSizePercent)
								.filter(OptionalInt::isPresent)
								.map(OptionalInt::getAsInt),
						storedSize.isPresent()
								? Optional.of(storedSize.getAsInt()) : Optional.empty(),
						profiledSize.isPresent()
								? Optional.of(profiledSize.getAsInt()) : Optional.empty());
			}

			@Override
			public Optional<String> getExternalSnapshotVolume() {
				// The external snapshot volume uses the same three-layer order. With no value in
				// any layer it is empty.
				if (profiled.isPresent() && profiled.get().getExternalSnapshotVolume().isPresent()) {
					return profiled.get().getExternalSnapshotVolume();
				} else if (stored.isPresent() && stored.get().getExternalSnapshotVolume().isPresent()) {
					return stored.get().getExternalSnapshotVolume();
				} else if (defaults.isPresent() && defaults.get().getExternalSnapshotVolume().isPresent()) {
					return defaults.get().getExternalSnapshotVolume();
				} else {
					return Optional.empty();
				}
			}

			@Override
			public ConfigAnnotation<String> getExternalSnapshotVolumeAnnotation() {
				ConfigAnnotation.Source source = profiled.isPresent()
						&& profiled.get().getExternalSnapshotVolume().isPresent()
						? ConfigAnnotation.Source.PROFILED
						: stored.isPresent()
						&& stored.get().getExternalSnapshotVolume().isPresent()
						? ConfigAnnotation.Source.STORED : ConfigAnnotation.Source.DEFAULTED;

				Optional<String> storedVolume = stored
						.flatMap(Jfs2ProviderOptionalConfig.VolumeConfig::getExternalSnapshotVolume);

				Optional<String> profiledVolume = profiled
						.flatMap(Jfs2ProviderOptionalConfig.VolumeConfig::getExternalSnapshotVolume);

				// The default candidate is flattened the same way as the snapshot type above.
				return new ConfigAnnotation<>(source,
						defaults.map(Jfs2ProviderConfig.VolumeConfig::getExternalSnapshotVolume)
								.filter(Optional::isPresent).map(Optional::get), storedVolume,
						profiledVolume);
			}
		};
	}
}
