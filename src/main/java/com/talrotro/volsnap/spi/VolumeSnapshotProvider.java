package com.talrotro.volsnap.spi;

import com.jalvelio.scan.Volume;
import com.talrotro.volsnap.config.VolumeSnapshotIntegratedConfig;
import com.talrotro.volsnap.config.VolumeSnapshotOptionalConfig;
import com.talrotro.volsnap.config.conversion.StoredModelVersionConverter;

import java.util.List;
import java.util.Optional;

/**
 * Takes the snapshots of one kind of volume for the backups, and describes its configuration: the
 * defaults, the profile's and the stored layers, their merged (annotated) and final (integrated)
 * forms, the stored JSON model with its versions, and the DTOs the UI edits.
 *
 * @param <C>  the configuration with every setting given (the defaults)
 * @param <O>  a configuration layer that may leave settings out
 * @param <A>  the merged configuration, telling where each value came from
 * @param <I>  the final configuration
 * @param <M>  the root of the stored models
 * @param <MV> the current version of the stored model
 * @param <D>  the DTO the UI sends
 * @param <AD> the DTO of the merged configuration the UI shows
 */
public interface VolumeSnapshotProvider<C extends ProviderConfig, O extends ProviderOptionalConfig,
    A extends ProviderAnnotatedConfig, I extends ProviderIntegratedConfig, M, MV extends M, D, AD> {

    String getName();

    boolean isEnabledByProfile();

    boolean isAvailable();

    /**
     * A builder of the snapshot set of the backup of this date; the provider must be configured.
     */
    BackupSnapshotSetBuilder newBuilder(String backupDate);

    /**
     * Removes the snapshots that earlier runs left behind.
     */
    void cleanup();

    /**
     * newBuilder requires this to have been called first.
     */
    void configure(VolumeSnapshotIntegratedConfig config, I providerConfig);

    boolean isVolumeSupported(Volume volume);

    Class<C> getConfigClass();

    Class<O> getOptionalConfigClass();

    Class<A> getAnnotatedConfigClass();

    Class<I> getIntegratedConfigClass();

    Class<? extends D> getDtoClass();

    Class<? extends AD> getAnnotatedDtoClass();

    ProviderConfigAnnotater<C, O, A> getConfigAnnotater();

    ProviderConfigIntegrator<A, I> getConfigIntegrator();

    C getDefaultConfig();

    O getProfiledConfig();

    /**
     * The configuration stored before providers kept their own, if any.
     */
    Optional<VolumeSnapshotOptionalConfig> getLegacyStoredConfig();

    Class<M> getStoredModelClass();

    /**
     * MV extends M, so the current version is itself one of the stored models that the converters
     * handle.
     */
    Class<MV> getCurrentStoredModelVersionClass();

    /**
     * The converters that bring older stored models up to the current version.
     */
    List<StoredModelVersionConverter<M>> getStoredModelConverters();

    /**
     * Takes only the current model version, so older stored models must go through
     * getStoredModelConverters first.
     */
    O adaptStoredModelToConfig(MV model);

    AD configToDto(A config);

    MV dtoToStored(D dto);
}
