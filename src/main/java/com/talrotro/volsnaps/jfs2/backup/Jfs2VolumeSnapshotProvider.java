/*
 * Plugs JFS2 snapshots into the volume snapshot framework as a Spring service named "jfs2",
 * registered only when AixCondition matches. Startup runs the cleanup service. The framework then
 * passes the merged configuration through configure, after which newBuilder hands it, the backup
 * date and the shared Jfs2 accessor to a new Jfs2BackupSnapshotSetBuilder. isVolumeSupported
 * matches a scanned volume against mounted JFS2 volumes by tree path. The other methods supply the
 * config classes, defaults, annotater, integrator, converters and the single stored model version
 * the framework uses to load, merge, store and transfer provider settings.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.config.AixCondition;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2ProviderAnnotatedTransferModel;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2ProviderTransferModel;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.jalvelio.scan.Volume;
import com.google.common.base.Preconditions;
import com.talrotro.volsnap.config.VolumeSnapshotIntegratedConfig;
import com.talrotro.volsnap.config.VolumeSnapshotOptionalConfig;
import com.talrotro.volsnap.config.conversion.StoredModelVersionConverter;
import com.talrotro.volsnap.spi.ProviderConfigAnnotater;
import com.talrotro.volsnap.spi.ProviderConfigIntegrator;
import com.talrotro.volsnap.spi.VolumeSnapshotProvider;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderAnnotatedConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderIntegratedConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderOptionalConfig;
import com.talrotro.volsnaps.jfs2.config.V0ConfigAdapter;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModel;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModelV0;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(AixCondition.class)
public class Jfs2VolumeSnapshotProvider implements VolumeSnapshotProvider<
    Jfs2ProviderConfig,
    Jfs2ProviderOptionalConfig,
    Jfs2ProviderAnnotatedConfig,
    Jfs2ProviderIntegratedConfig,
    Jfs2ProviderConfigModel,
    Jfs2ProviderConfigModelV0,
    Jfs2ProviderTransferModel,
    Jfs2ProviderAnnotatedTransferModel
    > {
    private static final Logger log = LoggerFactory.getLogger(Jfs2VolumeSnapshotProvider.class);
    private static final String JFS2_PROVIDER_NAME = "jfs2";
    private final StringResource strRes;
    private final TreePathFactory treePathFactory;
    private final Jfs2SnapshotCleanupService cleanupService;
    private final Jfs2 jfs2;
    /**
     * Both fields are set only by configure, and newBuilder refuses to run while either is null;
     * in this class config is read nowhere else.
     */
    private VolumeSnapshotIntegratedConfig config;
    private Jfs2ProviderIntegratedConfig providerConfig;

    @Autowired
    public Jfs2VolumeSnapshotProvider(
        StringResource strRes,
        TreePathFactory treePathFactory,
        Jfs2SnapshotCleanupService cleanupService,
        Jfs2 jfs2) {
        this.strRes = strRes;
        this.treePathFactory = treePathFactory;
        this.cleanupService = cleanupService;
        this.jfs2 = jfs2;
    }

    /**
     * Spring calls this once after construction, so the cleanup service has run before any caller
     * can obtain this bean.
     */
    @PostConstruct
    private void cleanupOnStartup() {
        cleanup();
    }

    @Override
    public String getName() {
        return JFS2_PROVIDER_NAME;
    }

    @Override
    public boolean isEnabledByProfile() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Jfs2BackupSnapshotSetBuilder newBuilder(String backupDate) {
        // Throws IllegalStateException until configure has supplied both configs; each call
        // creates a fresh builder.
        Preconditions.checkState(config != null && providerConfig != null);
        return new Jfs2BackupSnapshotSetBuilder(providerConfig, backupDate, jfs2, strRes, treePathFactory);
    }

    @Override
    public void cleanup() {
        cleanupService.cleanup();
    }

    @Override
    public void configure(VolumeSnapshotIntegratedConfig config, Jfs2ProviderIntegratedConfig providerConfig) {
        this.config = config;
        this.providerConfig = providerConfig;
    }

    @Override
    public boolean isVolumeSupported(Volume volume) {
        try {
            return jfs2.getMountedVolumes().stream()
                .anyMatch(
                    jfs2Volume -> volume.getMountPoints()
                        .stream()
                        .anyMatch(f -> f.getTreePath().equals(treePathFactory.parse(jfs2Volume.getMountPoint().toString())))
                );
        } catch (Jfs2Exception ex) {
            // A failed enumeration is logged with the exception's cause and reported as
            // unsupported instead of being thrown to the caller.
            log.warn(
                strRes.format("jfs2.unable.to.determine.if.volume.0.is.jfs2", volume.getName()),
                ex.getCause()
            );
            return false;
        }
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderConfig> getConfigClass() {
        return Jfs2ProviderConfig.class;
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderOptionalConfig> getOptionalConfigClass() {
        return Jfs2ProviderOptionalConfig.class;
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderAnnotatedConfig> getAnnotatedConfigClass() {
        return Jfs2ProviderAnnotatedConfig.class;
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderIntegratedConfig> getIntegratedConfigClass() {
        return Jfs2ProviderIntegratedConfig.class;
    }

    @Nonnull
    @Override
    public Class<? extends Jfs2ProviderTransferModel> getDtoClass() {
        return Jfs2ProviderTransferModel.class;
    }

    @Nonnull
    @Override
    public Class<? extends Jfs2ProviderAnnotatedTransferModel> getAnnotatedDtoClass() {
        return Jfs2ProviderAnnotatedTransferModel.class;
    }

    @Nonnull
    @Override
    public ProviderConfigAnnotater<Jfs2ProviderConfig, Jfs2ProviderOptionalConfig, Jfs2ProviderAnnotatedConfig>
        getConfigAnnotater() {
        // A new annotater, and below a new integrator, is built on every call, so no state is
        // shared between uses.
        return new Jfs2ConfigAnnotater();
    }

    @Nonnull
    @Override
    public ProviderConfigIntegrator<Jfs2ProviderAnnotatedConfig, Jfs2ProviderIntegratedConfig>
        getConfigIntegrator() {
        return new Jfs2ConfigIntegrator();
    }

    @Nonnull
    @Override
    public Jfs2ProviderConfig getDefaultConfig() {
        // Baseline settings that the stored and profiled optional configs are layered over during
        // annotation.
        return new DefaultJFS2ProviderConfig();
    }

    @Nonnull
    @Override
    public Jfs2ProviderOptionalConfig getProfiledConfig() {
        return new ProfiledJfs2ProviderOptionalConfig();
    }

    @Nonnull
    @Override
    public Optional<VolumeSnapshotOptionalConfig> getLegacyStoredConfig() {
        // There is no legacy stored configuration to migrate for this provider.
        return Optional.empty();
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderConfigModel> getStoredModelClass() {
        return Jfs2ProviderConfigModel.class;
    }

    @Nonnull
    @Override
    public Class<Jfs2ProviderConfigModelV0> getCurrentStoredModelVersionClass() {
        // V0 is both the current and the only stored model version, which is why the converter
        // list below is empty.
        return Jfs2ProviderConfigModelV0.class;
    }

    @Nonnull
    @Override
    public List<StoredModelVersionConverter<Jfs2ProviderConfigModel>> getStoredModelConverters() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Jfs2ProviderOptionalConfig adaptStoredModelToConfig(@Nonnull Jfs2ProviderConfigModelV0 model) {
        // The adapter wraps the stored V0 model so it can be read as optional config.
        return new V0ConfigAdapter(model);
    }

    @Nonnull
    @Override
    public Jfs2ProviderAnnotatedTransferModel configToDto(Jfs2ProviderAnnotatedConfig config) {
        // Conversion in both directions is delegated to static helpers, so this class holds no
        // mapping logic.
        return ConfigToDtoConverter.configToDto(config);
    }

    @Nonnull
    @Override
    public Jfs2ProviderConfigModelV0 dtoToStored(Jfs2ProviderTransferModel dto) {
        return DtoToStoredConverter.dtoToStored(dto);
    }

    /**
     * Defaults: external snapshots, mounted under /tmp, with no per-volume settings, and the
     * provider enabled.
     */
    private static class DefaultJFS2ProviderConfig implements Jfs2ProviderConfig {
        @Override
        public Jfs2SnapshotType getDefaultSnapshotType() {
            return Jfs2SnapshotType.EXTERNAL;
        }

        @Override
        public int getDefaultExternalSnapshotSizePercent() {
            // Percentage of the volume size reserved for the external snapshot log, matching the
            // percentSpace argument of Jfs2.createExternalSnapshot.
            return 10;
        }

        @Override
        public Path getSnapshotMountRoot() {
            return Paths.get("/tmp");
        }

        @Override
        public Map<String, ? extends VolumeConfig> getVolumeConfig() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * Every value is empty, meaning unset, so the profile overrides none of the defaults.
     */
    private static class ProfiledJfs2ProviderOptionalConfig implements Jfs2ProviderOptionalConfig {
        @Override
        public Optional<Jfs2SnapshotType> getDefaultSnapshotType() {
            return Optional.empty();
        }

        @Override
        public OptionalInt getDefaultExternalSnapshotSizePercent() {
            return OptionalInt.empty();
        }

        @Override
        public Optional<Path> getSnapshotMountRoot() {
            return Optional.empty();
        }

        @Override
        public Optional<Map<String, ? extends VolumeConfig>> getVolumeConfig() {
            return Optional.empty();
        }

        @Override
        public Optional<Boolean> isEnabled() {
            return Optional.empty();
        }
    }
}
