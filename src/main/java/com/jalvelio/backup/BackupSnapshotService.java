package com.jalvelio.backup;

import com.jalvelio.backup.patching.ItemChunkChangedSet;
import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.disk.StorageSystemService;
import com.jalvelio.disk.unix.UnixStorageSystem;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.MountInput;
import com.jalvelio.scan.MountOutput;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.Volume;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.vss.VolumeShadowCopyService;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssBackupSpec;
import com.jalvelio.vss.VssClient;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.snapshot.VssSnapshotRegistry;
import com.jalvelio.vss.snapshot.VssSnapshotRegistryEntry;
import com.talrotro.volsnap.config.VolumeSnapshotIntegratedConfig;
import com.talrotro.volsnap.snapshot.BackupSnapshotSet;
import com.talrotro.volsnap.spi.BackupSnapshotSetBuilder;
import com.talrotro.volsnap.spi.ProviderAnnotatedConfig;
import com.talrotro.volsnap.spi.ProviderConfig;
import com.talrotro.volsnap.spi.ProviderIntegratedConfig;
import com.talrotro.volsnap.spi.ProviderOptionalConfig;
import com.talrotro.volsnap.spi.VolumeSnapshotProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Takes the snapshots that a backup run reads its files from, where the host takes them: on Windows
 * a VSS snapshot set, kept after a complete backup so that the next one reads only the changed
 * blocks of a changed file; elsewhere the sets of the available volume snapshot providers (JFS2 on
 * AIX) over the volumes of the storage system. On a host with neither, a run reads the files as
 * they are.
 */
@Service
public class BackupSnapshotService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupSnapshotService.class);

    private final Optional<VolumeShadowCopyService> vss;
    private final Optional<VssSnapshotRegistry> vssSnapshotRegistry;
    private final Optional<CbtSupplierService> cbtSupplierService;
    private final Optional<VssComponentMessageResolver> vssComponentAdded;
    private final List<VolumeSnapshotProvider<?, ?, ?, ?, ?, ?, ?, ?>> providers;
    private final Optional<StorageSystemService> storageSystemService;
    private final SettingStore settingStore;
    private final StringResource strRes;

    @Autowired
    public BackupSnapshotService(Optional<VolumeShadowCopyService> vss,
                                 Optional<VssSnapshotRegistry> vssSnapshotRegistry,
                                 Optional<CbtSupplierService> cbtSupplierService,
                                 @Qualifier("vssBackupComponentAdded") Optional<VssComponentMessageResolver> vssComponentAdded,
                                 List<VolumeSnapshotProvider<?, ?, ?, ?, ?, ?, ?, ?>> providers,
                                 Optional<StorageSystemService> storageSystemService,
                                 SettingStore settingStore,
                                 StringResource strRes) {
        this.vss = vss;
        this.vssSnapshotRegistry = vssSnapshotRegistry;
        this.cbtSupplierService = cbtSupplierService;
        this.vssComponentAdded = vssComponentAdded;
        this.providers = providers;
        this.storageSystemService = storageSystemService;
        this.settingStore = settingStore;
        this.strRes = strRes;
    }

    /**
     * The snapshots of the run of the backup of this date, none taken yet.
     */
    Snapshots forRun(BackupDate date, Optional<BackupDescriptor> previous, RunningTask task) {
        return new Snapshots(date, previous, task);
    }

    /**
     * The snapshots of one run: take them before the scan, read through redirection() and
     * changedChunks(), and end them when the run ends, complete or not.
     */
    class Snapshots {
        private final BackupDate date;
        private final Optional<BackupDescriptor> previous;
        private final RunningTask task;
        private final List<BackupSnapshotSet> sets = new ArrayList<>();
        private final Set<TreePath> mountPoints = new HashSet<>();
        private final Map<TreePath, Function<TreePath, TreePath>> redirections = new HashMap<>();
        private final Map<TreePath, ItemChunkChangedSet.Supplier.Factory> changedChunks = new HashMap<>();
        /**
         * Set only when VSS is present; end() checks both for null.
         */
        private VssClient vssClient;
        private VssBackupSet vssSet;

        private Snapshots(BackupDate date, Optional<BackupDescriptor> previous, RunningTask task) {
            this.date = date;
            this.previous = previous;
            this.task = task;
        }

        /**
         * Takes the snapshots of the volumes that hold the paths the selection includes; the files
         * read through them are followed by the tracker.
         */
        void take(BasicSelectionModel selection, FileRedirectTracker tracker)
                throws IOException, CalculationExecutionException {
            // Collects every path any layer of any authority names, then drops those included
            // neither as a node nor as an item, since an excluded path needs no snapshot.
            Set<TreePath> selected = new HashSet<>();
            for (Authority authority : Authority.values()) {
                BasicSelectionModel.Layer layer = selection.getLayer(authority);
                selected.addAll(layer.getNodeRules().keySet());
                selected.addAll(layer.getItemRules().keySet());
                selected.addAll(layer.getInclusionFilters().keySet());
            }
            selected.removeIf(path -> selection.isIncluded(new SelectionNode(path)) == InclusionResult.No
                    && !selection.includesItem(path));
            // VSS goes first, so its set is the first in sets and is started first.
            if (vss.isPresent()) {
                takeVss(selected, tracker);
            }
            if (storageSystemService.isPresent()) {
                // The volume of each selected path, and the volumes mounted beneath it; the storage
                // systems here are Unix ones.
                Set<TreePath> storageMountPoints =
                        ((UnixStorageSystem) storageSystemService.get().getStorageSystem(settingStore)).getMountPoints();
                Set<TreePath> holding = new HashSet<>();
                for (TreePath path : selected) {
                    // For /data this adds the mount holding it, for example /, and every mount
                    // below it, for example /data/db, so nested volumes are snapshotted too.
                    nearest(storageMountPoints, path).ifPresent(holding::add);
                    storageMountPoints.stream().filter(path::isAncestorOf).forEach(holding::add);
                }
                List<MountedVolume> volumes = holding.stream()
                        .map(mountPoint -> new MountedVolume(mountPoint.getDisplayPath(File.separator), mountPoint))
                        .collect(Collectors.toList());
                for (VolumeSnapshotProvider<?, ?, ?, ?, ?, ?, ?, ?> provider : providers) {
                    // configure runs only for an available provider; a provider whose
                    // configuration leaves it disabled takes no snapshot.
                    if (provider.isAvailable() && configure(provider)) {
                        // Each set is named by the backup date, the same as the folder.
                        BackupSnapshotSetBuilder builder = provider.newBuilder(date.asString());
                        volumes.forEach(builder::addVolume);
                        BackupSnapshotSet set = builder.build();
                        // A builder may return null; such a provider adds no set.
                        if (set != null) {
                            add(set, volumes, tracker);
                        }
                    }
                }
            }
            // Sets start only after all are built and their redirections added.
            for (BackupSnapshotSet set : sets) {
                set.start(task);
            }
        }

        /**
         * A kept VSS snapshot set of the volumes of the selected paths, each volume mounted at the
         * highest folder above its path that lies on it, with changed-block tracking against the set
         * of the backup before.
         */
        private void takeVss(Set<TreePath> selected, FileRedirectTracker tracker) throws IOException {
            // The persisting client is named by the backup date, like the folder.
            vssClient = vss.get().createPersistingVssClient(issue -> LOGGER.warn(issue.format(strRes)), date.asString());
            vssClient.initializeForBackup(task, VssBackupSpec.discoverAll());
            // No components are named. orElseThrow fails here when VSS is present but the resolver
            // bean is not.
            vssSet = vssClient.startBackupSetWithRetries(List.of(), vssComponentAdded.orElseThrow(), task,
                    (level, text) -> task.setStage(text));
            Map<TreePath, MountedVolume> volumes = new HashMap<>();
            for (TreePath path : selected) {
                Optional<String> volumeName = vssVolumeName(path);
                if (volumeName.isPresent()) {
                    TreePath mountPoint = path;
                    // Climbs while the path one element shorter still lies on the same volume; a
                    // path of one element is never climbed above.
                    while (mountPoint.getElementCount() > 1
                            && vssVolumeName(mountPoint.elementAt(mountPoint.getElementCount() - 1)).equals(volumeName)) {
                        mountPoint = mountPoint.elementAt(mountPoint.getElementCount() - 1);
                    }
                    // Keyed by mount point, so several selected paths under one point give a
                    // single entry.
                    volumes.put(mountPoint, new MountedVolume(volumeName.get(), mountPoint));
                }
            }
            // A selection on no volume (network folders alone) is read as it is: the set takes no snapshot.
            if (!volumes.isEmpty()) {
                add(vssSet, volumes.values(), tracker);
            }
            if (cbtSupplierService.isPresent()) {
                List<VssSnapshotRegistryEntry> kept = vssSnapshotRegistry.get().getSnapshots();
                for (MountedVolume volume : volumes.values()) {
                    // Looks for the previous backup's snapshot of the same volume by the previous
                    // folder name. It is empty on a first backup or when the registry holds none.
                    Optional<UUID> previousSnapshot = kept.stream()
                            .filter(entry -> previous.isPresent() && entry.getBackupDate().equals(previous.get().getPath()))
                            .flatMap(entry -> entry.getVolumes().stream())
                            .filter(snapshot -> snapshot.getVolumeName().equals(volume.name))
                            .map(snapshot -> UUID.fromString(snapshot.getSnapshotId()))
                            .findFirst();
                    // Only volumes the set holds a snapshot of get change tracking; any other
                    // volume falls to DISABLED_SUPPLIER in changedChunks().
                    vssSet.getForVolume(volume.name).ifPresent(snapshot -> changedChunks.put(volume.mountPoint,
                            cbtSupplierService.get().forVolume(volume)
                                    .create(Optional.of(CbtVssSnapshotPair.create(previousSnapshot, snapshot.getId())))));
                }
            }
        }

        private Optional<String> vssVolumeName(TreePath path) {
            try {
                // An IOException means the path lies on no volume. It is logged at debug and not
                // rethrown.
                return Optional.of(vssSet.getVolumeNameForPath(path.getFullPath(File.separator)));
            } catch (IOException e) {
                LOGGER.debug("{} lies on no volume", path, e);
                return Optional.empty();
            }
        }

        private void add(BackupSnapshotSet set, Collection<MountedVolume> volumes, FileRedirectTracker tracker) {
            // Every mount point is recorded, even one the set gives no redirection. The deepest
            // mount point then decides: without a redirection a path stays as it is, even when an
            // outer point has one.
            sets.add(set);
            for (MountedVolume volume : volumes) {
                mountPoints.add(volume.mountPoint);
                set.createMountPointRedirectionFunction(volume, volume.mountPoint, tracker)
                        .ifPresent(redirection -> redirections.put(volume.mountPoint, redirection));
            }
        }

        /**
         * Leads a path of a volume in a set into its snapshot; other paths stay as they are.
         */
        Function<TreePath, TreePath> redirection() {
            return path -> nearest(mountPoints, path).map(redirections::get).map(redirection -> redirection.apply(path))
                    .orElse(path);
        }

        /**
         * The blocks of each item that changed since the backup before, as the tracking of its volume
         * tells; an item of a volume without tracking has all its blocks changed.
         */
        ItemChunkChangedSet.Supplier.Factory changedChunks() {
            // The per-volume suppliers are built anew on each call, with that chunk size.
            return chunkSize -> {
                Map<TreePath, ItemChunkChangedSet.Supplier> suppliers = new HashMap<>();
                changedChunks.forEach((mountPoint, factory) -> suppliers.put(mountPoint, factory.create(chunkSize)));
                return new ItemChunkChangedSet.Supplier() {
                    @Override
                    public boolean changeTrackingEnabled(ScanItem scanItem) {
                        return supplier(scanItem).changeTrackingEnabled(scanItem);
                    }

                    @Override
                    public ItemChunkChangedSet getChangedSet(long previousSize, ScanItem scanItem) {
                        return supplier(scanItem).getChangedSet(previousSize, scanItem);
                    }

                    private ItemChunkChangedSet.Supplier supplier(ScanItem scanItem) {
                        // The deepest mount point decides. A point without tracking, or a path
                        // under none, gets DISABLED_SUPPLIER.
                        return nearest(mountPoints, scanItem.getPath()).map(suppliers::get)
                                .orElse(ItemChunkChangedSet.DISABLED_SUPPLIER);
                    }
                };
            };
        }

        /**
         * Ends the sets: done after a complete backup, abort otherwise. The VSS set of a complete
         * backup over a volume is kept, that of any other run removed, and the registry keeps only the
         * set of the last complete backup over a volume.
         */
        void end(boolean complete) throws IOException {
            // Only a complete run whose VSS set was added, because its selection lay on a volume,
            // keeps that set. A set over no volume is closed even after a complete run.
            boolean kept = complete && sets.contains(vssSet);
            try {
                for (BackupSnapshotSet set : sets) {
                    if (complete) {
                        set.done(task);
                    } else {
                        // A cancelled run passes the task's cancel source; any other failure is
                        // put down to the system.
                        set.abort(task.isCancelled() ? task.getSource() : CancellationSource.SYSTEM);
                    }
                }
                if (vssSet != null && !kept) {
                    vssSet.close();
                }
            } finally {
                // The client is closed even when ending a set throws; the exception then skips the
                // registry update below.
                if (vssClient != null) {
                    vssClient.close();
                }
            }
            if (vssSet != null) {
                VssSnapshotRegistry registry = vssSnapshotRegistry.get();
                List<VssSnapshotRegistryEntry> entries = registry.getSnapshots();
                // When the set is kept, every other set is stale; otherwise only this run's set
                // is. For example, with entries A and B and this run B, kept gives stale {A}, and
                // not kept gives {B}, so A stays.
                List<UUID> stale = entries.stream().map(entry -> UUID.fromString(entry.getSnapshotSetId()))
                        .filter(id -> kept != id.equals(vssSet.getId())).collect(Collectors.toList());
                // A set that is not kept is gone with its close.
                List<UUID> removed = kept
                        ? vss.get().createSnapshotServices(issue -> LOGGER.warn(issue.format(strRes))).removeSnapshots(stale)
                        : stale;
                registry.set(entries.stream().filter(entry -> !removed.contains(UUID.fromString(entry.getSnapshotSetId())))
                        .collect(Collectors.toList()));
            }
        }
    }

    /**
     * The deepest of the mount points at or above the path.
     */
    private static Optional<TreePath> nearest(Collection<TreePath> mountPoints, TreePath path) {
        // A mount point equal to the path or above it qualifies, and the one with the most
        // elements wins; for example, /data/db beats / for /data/db/x. The result is empty when
        // none holds the path.
        return mountPoints.stream().filter(mountPoint -> mountPoint.equals(path) || mountPoint.isAncestorOf(path))
                .max(Comparator.comparingInt(TreePath::getElementCount));
    }

    /**
     * Configures the provider from its default and profile layers.
     *
     * @return Whether that leaves the provider enabled.
     */
    private static <C extends ProviderConfig, O extends ProviderOptionalConfig, A extends ProviderAnnotatedConfig,
            I extends ProviderIntegratedConfig> boolean configure(VolumeSnapshotProvider<C, O, A, I, ?, ?, ?, ?> provider) {
        I config = provider.getConfigIntegrator().integrateConfiguration(null, provider.getConfigAnnotater()
                .annotateConfiguration(null, Optional.of(provider.getProfiledConfig()), Optional.empty(), provider.getDefaultConfig()));
        provider.configure(new VolumeSnapshotIntegratedConfig() {
        }, config);
        // The provider is configured even when the result leaves it disabled.
        return config.isEnabled();
    }

    /**
     * A volume as the snapshot sets see it: its name and the folder it is mounted at, on the local
     * file system.
     */
    private static final class MountedVolume implements Volume, CbtSupplierService.Tracker.VolumeMountPoint {
        private final String name;
        private final TreePath mountPoint;

        MountedVolume(String name, TreePath mountPoint) {
            this.name = name;
            this.mountPoint = mountPoint;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getVolumeName() {
            return name;
        }

        @Override
        public TreePath getRootPath() {
            return mountPoint;
        }

        @Override
        public TreePath getPath() {
            return mountPoint;
        }

        @Override
        public boolean isSecurityInfoAccessible() {
            return true;
        }

        @Override
        public Iterable<Device> getDevices() {
            // No devices and no mount nodes, so only the mount point identifies the volume.
            return List.of();
        }

        @Override
        public Collection<MountPoint> getMountPoints() {
            return List.of(new MountPoint(mountPoint));
        }

        @Override
        public Set<TreePath> getMountNodes() {
            return Set.of();
        }

        @Override
        public MountInput getMountInput(TreePath treePath) {
            return path -> Files.newInputStream(path.toJavaPath());
        }

        /**
         * A backup only reads its volumes.
         */
        @Override
        public MountOutput getMountOutput(TreePath mountPoint) {
            throw new UnsupportedOperationException();
        }
    }
}
