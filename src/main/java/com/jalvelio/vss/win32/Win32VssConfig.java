package com.jalvelio.vss.win32;

import com.jalvelio.backup.CbtSupplierService;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.vss.DefaultVssComponentMessageResolver;
import com.jalvelio.common.vss.VssBackupService;
import com.jalvelio.config.WindowsCondition;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssVolumeProviderSupplier;
import com.jalvelio.vss.model.VssTreeModel;
import com.jalvelio.vss.snapshot.VssSnapshotRegistry;
import com.jalvelio.vss.win32.registry.VssSnapshotRegistryImpl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.vsstracker.VssTracker;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * The service's VSS work on Windows, which the backup run takes its snapshots through: the VSS
 * service with the registry of the snapshots it keeps, changed-block tracking between them, and the
 * message resolver of the components added to a backup, which asks the VSS backup services first.
 */
@Configuration
@Conditional(WindowsCondition.class)
public class Win32VssConfig {

    /**
     * Injected below through the VssSnapshotRegistry type, so this implementation must keep
     * implementing that interface.
     */
    @Bean
    VssSnapshotRegistryImpl vssSnapshotRegistry(FileService fileService, ObjectMapper objectMapper, ConfigPath configPath) {
        return new VssSnapshotRegistryImpl(fileService, objectMapper, configPath);
    }

    /**
     * Every volume goes to the default provider; the machine's providers are listed in the log.
     */
    @Bean
    VssVolumeProviderSupplier vssVolumeProviderSupplier() {
        return model -> new VssVolumeProvider() {
            @Override
            public Optional<VssProvider> get(String fullPath, String volumeName) {
                // Empty for every path and volume name, so no volume is ever bound to a particular
                // provider.
                return Optional.empty();
            }

            @Override
            public Iterable<? extends VssProvider> getAvailableProviders() {
                // Only passes the model's provider list through; this supplier holds no list of
                // its own.
                return model.getProviders();
            }
        };
    }

    @Bean
    Win32VolumeShadowCopyService win32VolumeShadowCopyService(VssVolumeProviderSupplier vssVolumeProviderSupplier,
                                                              VssSnapshotRegistry vssSnapshotRegistry,
                                                              StringResource strRes) {
        // The tree model goes in as a constructor reference, so the service builds its own models
        // instead of sharing one bean.
        return new Win32VolumeShadowCopyService(vssVolumeProviderSupplier, VssTreeModel::new, vssSnapshotRegistry,
            ThreadControl.INSTANCE, strRes);
    }

    /**
     * Compares two shadow copies of a volume through the vsstracker library. CbtSupplierService
     * gives its trackers no end, so their library handles are not freed.
     */
    @Bean
    CbtSupplierService.Tracker.Factory vssTrackerFactory() {
        // Each factory call creates a new native tracker and returns a method reference bound to
        // it. The snapshot arguments are passed in their toString form.
        return (volume, previousSnapshot, currentSnapshot, blockSize) -> VssTracker.create(volume.getVolumeName(),
            previousSnapshot.toString(), currentSnapshot.toString(), blockSize, VssTracker.Flag.USE_EXTENDED_ERRORS)::getFileChanges;
    }

    /**
     * Tracks the changed blocks of every file of a local volume.
     */
    @Bean
    CbtSupplierService cbtSupplierService(StringResource strRes, CbtSupplierService.Tracker.Factory vssTrackerFactory,
                                          Win32VolumeShadowCopyService win32VolumeShadowCopyService) {
        // Fixed settings: tracking is always on, the size threshold is 0 bytes, and there are no
        // excluded items or items to error on.
        return new CbtSupplierService(strRes, new CbtSupplierService.Settings() {
            @Override
            public boolean cbtEnabled() {
                return true;
            }

            @Override
            public long minimumSizeThresholdInBytes() {
                return 0;
            }

            @Override
            public CbtSupplierService.BackupSupport getBackupSupport() {
                return CbtSupplierService.BackupSupport.supported();
            }

            @Override
            public Set<TreePath> getExcludedItems() {
                return Set.of();
            }

            @Override
            public Set<TreePath> getItemsToErrorOn() {
                return Set.of();
            }
        }, vssTrackerFactory, win32VolumeShadowCopyService);
    }

    @Bean
    VssComponentMessageResolver vssBackupComponentAdded(StringResource strRes, ObjectProvider<VssBackupService> services) {
        // Messages come from every VssBackupService bean in order, and services whose backupAdded
        // is empty add nothing.
        return DefaultVssComponentMessageResolver.backupComponentAdded(strRes, contributed(services, VssBackupService::backupAdded));
    }

    private static <T> List<T> contributed(ObjectProvider<VssBackupService> services,
                                           Function<VssBackupService, Optional<T>> resolver) {
        // orderedStream follows the beans' Ordered or @Order ranking. With no such beans, the list
        // is empty.
        return services.orderedStream().map(resolver).flatMap(Optional::stream).collect(Collectors.toList());
    }
}
