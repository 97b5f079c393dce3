/*
 * Presents a parsed version-0 JFS2 configuration model through the all-optional config interface
 * by turning the model's unset markers into empty results: a null snapshot type, a zero size
 * percent, and a null or empty mount root or external volume all read as empty. Each getter reads
 * the wrapped model on every call, and per-volume entries are wrapped in VolumeConfigAdapter
 * objects created on demand, so the adapter keeps no state beyond the model reference. toString is
 * built from the getters, so it shows values after this conversion.
 */
package com.talrotro.volsnaps.jfs2.config;

import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModelV0;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class V0ConfigAdapter implements Jfs2ProviderOptionalConfig {
    private final Jfs2ProviderConfigModelV0 model;

    public V0ConfigAdapter(@Nonnull Jfs2ProviderConfigModelV0 model) {
        this.model = model;
    }

    @Override
    public Optional<Jfs2SnapshotType> getDefaultSnapshotType() {
        // Maps each model constant to the matching Jfs2SnapshotType; a null model value means
        // unset and gives an empty result, and any constant other than INTERNAL or EXTERNAL fails
        // with an AssertionError.
        if (model.getDefaultSnapshotType() != null)
            switch(model.getDefaultSnapshotType()) {
                case INTERNAL:
                    return Optional.of(Jfs2SnapshotType.INTERNAL);
                case EXTERNAL:
                    return Optional.of(Jfs2SnapshotType.EXTERNAL);
                default:
                    throw new AssertionError("Unimplemented snapshot type " + model.getDefaultSnapshotType());
            }
        return Optional.empty();
    }

    @Override
    public OptionalInt getDefaultExternalSnapshotSizePercent() {
        // Zero counts as unset, so an explicit 0 in the model reads the same as a missing value;
        // for example 20 gives OptionalInt.of(20) while 0 gives an empty result.
        if (model.getDefaultExternalSnapshotSizePercent() != 0)
            return OptionalInt.of(model.getDefaultExternalSnapshotSizePercent());
        else
            return OptionalInt.empty();
    }

    @Override
    public Optional<Path> getSnapshotMountRoot() {
        String mountRoot = model.getSnapshotMountRoot();
        // Null and empty strings both mean unset; any other string goes through Paths.get, which
        // throws InvalidPathException for a string the file system rejects.
        if (mountRoot != null && !mountRoot.isEmpty())
            return Optional.of(Paths.get(mountRoot));
        else
            return Optional.empty();
    }

    @Override
    public Optional<Map<String, ? extends VolumeConfig>> getVolumeConfig() {
        Map<String, Jfs2ProviderConfigModelV0.VolumeConfig> volumeConfigs = model.getVolumeConfig();
        // Always present, since the model's map is never null; each call builds a new map with a
        // fresh VolumeConfigAdapter for every volume name.
        return Optional.of(volumeConfigs.keySet().stream()
            .collect(Collectors.toMap(Function.identity(), (vol) -> new VolumeConfigAdapter(volumeConfigs.get(vol)))));
    }

    @Override
    public Optional<? extends VolumeConfig> getVolumeConfig(String volumeName) {
        // Looks up the one volume directly instead of building the whole map as the inherited
        // default would; an unknown name gives an empty result.
        Map<String, Jfs2ProviderConfigModelV0.VolumeConfig> volumeConfigs = model.getVolumeConfig();
        Jfs2ProviderConfigModelV0.VolumeConfig volumeConfig = volumeConfigs.get(volumeName);
        return Optional.ofNullable(volumeConfig).map(VolumeConfigAdapter::new);
    }

    @Override
    public Optional<Boolean> isEnabled() {
        // Always present, because the model stores enabled as a primitive boolean.
        return Optional.of(model.isEnabled());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("V0ConfigAdapter{");
        sb.append("enabled=");
        if (isEnabled().isPresent())
            sb.append(isEnabled().get());
        else
            sb.append("<none>");
        sb.append(", defaultSnapshotType=");
        if (getDefaultSnapshotType().isPresent())
            sb.append(getDefaultSnapshotType().get().name());
        else
            sb.append("<none>");
        sb.append(", defaultExternalSnapshotSizePercent=");
        if (getDefaultExternalSnapshotSizePercent().isPresent())
            sb.append(getDefaultExternalSnapshotSizePercent().getAsInt());
        else
            sb.append("<none>");
        sb.append(", snapshotMountRoot=");
        if (getSnapshotMountRoot().isPresent()) {
            sb.append('\'');
            sb.append(getSnapshotMountRoot().get());
            sb.append('\'');
        } else {
            sb.append("<none>");
        }
        sb.append(", volumeConfig={");
        // The TreeSet sorts volume names so the output order is the same on every call.
        Set<String> vols = new TreeSet<>();
        if (model.getVolumeConfig() != null)
            vols.addAll(model.getVolumeConfig().keySet());
        boolean first = true;
        for (String vol : vols) {
            Optional<? extends VolumeConfig> vc = getVolumeConfig(vol);
            if (vc.isPresent()) {
                if (!first)
                    sb.append(',');
                first = false;
                sb.append('\'');
                sb.append(vol);
                sb.append("'=");
                // Appends the Optional itself, so each entry prints inside the Optional's own
                // toString around the VolumeConfigAdapter text.
                sb.append(vc);
            }
        }
        sb.append("}}");
        return sb.toString();
    }

    /**
     * Per-volume view over one model VolumeConfig, applying the same unset rules as the outer
     * adapter.
     */
    private static class VolumeConfigAdapter implements VolumeConfig {
        private final Jfs2ProviderConfigModelV0.VolumeConfig model;

        VolumeConfigAdapter(Jfs2ProviderConfigModelV0.VolumeConfig model) {
            this.model = model;
        }

        @Override
        public Optional<Jfs2SnapshotType> getSnapshotType() {
            return Optional.ofNullable(model.getSnapshotType());
        }

        @Override
        public OptionalInt getExternalSnapshotSizePercent() {
            // Null and zero both mean unset; the model field is a boxed Integer, so the null check
            // has to come before the comparison with 0, which unboxes it.
            if (model.getExternalSnapshotSizePercent() != null && model.getExternalSnapshotSizePercent() != 0)
                return OptionalInt.of(model.getExternalSnapshotSizePercent());
            else
                return OptionalInt.empty();
        }

        @Override
        public Optional<String> getExternalSnapshotVolume() {
            // A null or empty volume name is treated as unset.
            if (model.getExternalSnapshotVolume() != null && !model.getExternalSnapshotVolume().isEmpty())
                return Optional.of(model.getExternalSnapshotVolume());
            else
                return Optional.empty();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("VolumeConfigAdapter{");
            sb.append("snapshotType=");
            if (getSnapshotType().isPresent())
                sb.append(getSnapshotType().get().name());
            else
                sb.append("<none>");
            sb.append(", externalSnapshotSizePercent=");
            OptionalInt perc = getExternalSnapshotSizePercent();
            if (perc.isPresent())
                sb.append(perc.getAsInt());
            else
                sb.append("<none>");
            sb.append(", externalSnapshotVolume=");
            Optional<String> vol = getExternalSnapshotVolume();
            if (vol.isPresent()) {
                sb.append('\'');
                sb.append(vol.get());
                sb.append('\'');
            } else {
                sb.append("<none>");
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
