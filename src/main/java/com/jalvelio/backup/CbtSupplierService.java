/*
 * Decides, per volume, whether CBT may report which chunks of a file changed since the previous
 * snapshot. forVolume checks the settings, backup support and the kind of volume; a volume that
 * passes gets a ForCbtEnabledVolume. Its create method checks the snapshot pair and returns a
 * factory that builds a Tracker for a given chunk size. Each resulting Supplier decides which scan
 * items are tracked and turns the tracker's bit set into a per-chunk changed test. Every failure
 * path falls back either to a disabled supplier or to treating all chunks as changed.
 */
package com.jalvelio.backup;

import com.jalvelio.backup.patching.ItemChunkChangedSet;
import com.jalvelio.common.SpecialPath;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.treepath.NetworkPath;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.vss.SnapshotServicesFacade;
import com.google.common.base.Preconditions;

import java.io.File;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CbtSupplierService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CbtSupplierService.class);

    public interface Settings {

        /**
         * Settings that switch CBT off. forVolume stops at cbtEnabled, so the threshold and
         * backup-support methods, which throw, are never reached through it.
         */
        Settings DISABLED = new Settings() {
            @Override
            public boolean cbtEnabled() {
                return false;
            }

            @Override
            public long minimumSizeThresholdInBytes() {
                throw new UnsupportedOperationException();
            }

            @Override
            public CbtSupplierService.BackupSupport getBackupSupport() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Set<TreePath> getExcludedItems() {
                return Collections.emptySet();
            }

            @Override
            public Set<TreePath> getItemsToErrorOn() {
                return Collections.emptySet();
            }
        };

        boolean cbtEnabled();

        long minimumSizeThresholdInBytes();

        BackupSupport getBackupSupport();

        Set<TreePath> getExcludedItems();

        Set<TreePath> getItemsToErrorOn();
    }

    public interface Tracker {

        /**
         * Returns one bit per chunk of the file, set where that chunk changed. The path passed in
         * is relative to the volume mount point, and fileSize is the item's current size.
         */
        BitSet getFileChanges(
                Path fileName,
                long fileSize
        ) throws Exception;


        interface Factory {

            CbtSupplierService.Tracker create(
                    CbtSupplierService.Tracker.VolumeMountPoint volume,
                    UUID previousSnapshot,
                    UUID currentSnapshot,
                    int blockSize

            ) throws Exception;

            /**
             * A factory that always throws. The no-argument constructor pairs it with the disabled
             * settings, under which forVolume never asks for a tracker.
             */
            Factory NA = (volume, previousSnapshot, currentSnapshot, blockSize) -> {
                throw new UnsupportedOperationException();
            };
        }

        interface VolumeMountPoint {
            String getVolumeName();
            TreePath getPath();
        }
    }


    private final StringResource stringResource;
    private final Settings settings;
    private final Tracker.Factory trackerFactory;
    private final SnapshotServicesFacade snapshotServices;


    public interface ForVolume {
        ItemChunkChangedSet.Supplier.Factory create(Optional<CbtVssSnapshotPair> snapshotPair);
    }

    /**
     * Builds a service with CBT switched off, so every forVolume call returns a disabled factory.
     */
    public CbtSupplierService() {
        this(StringResource.UNUSED, Settings.DISABLED, Tracker.Factory.NA, SnapshotServicesFacade.Factory.NA);
    }

    public CbtSupplierService(
            StringResource stringResource,
            Settings settings,
            Tracker.Factory trackerFactory,
            SnapshotServicesFacade.Factory snapshotServicesFactory) {
        this.stringResource = stringResource;
        this.settings = settings;
        this.trackerFactory = trackerFactory;
        // Snapshot services are created once here, with an empty issue handler, and reused for
        // every existence check on a previous snapshot.
        snapshotServices = snapshotServicesFactory.createSnapshotServices(IssueHandler.empty());
    }

    private static ItemChunkChangedSet.Supplier.Factory disabledSupplierFactory() {
        return chunkSize -> ItemChunkChangedSet.DISABLED_SUPPLIER;
    }

    /**
     * Used only for volumes that forVolume accepted. It still falls back to a disabled factory
     * when the snapshot pair cannot supply a usable previous snapshot.
     */
    private class ForCbtEnabledVolume implements ForVolume {

        final Tracker.VolumeMountPoint volume;

        ForCbtEnabledVolume(Tracker.VolumeMountPoint volume) {
            this.volume = volume;
        }

        @Override
        public ItemChunkChangedSet.Supplier.Factory create(Optional<CbtVssSnapshotPair> optionalSnapshot) {
            if(!optionalSnapshot.isPresent()) {
                LOGGER.warn(stringResource.format(
                        "cbt.disabled.for.volume.mount.0.no.vss.snapshots",
                        volume.getPath().getDisplayPath(File.separator)));
                return disabledSupplierFactory();
            }

            CbtVssSnapshotPair snapshotPair = optionalSnapshot.get();
            if(!snapshotPair.getFrom().isPresent()) {
                LOGGER.warn(stringResource.format(
                        "cbt.disabled.for.volume.mount.0.no.previous.vss.snapshot",
                        volume.getPath().getDisplayPath(File.separator)));
                return disabledSupplierFactory();
            }

            UUID snapshotFrom = snapshotPair.getFrom().get();

            // A previous snapshot id recorded in the pair may no longer exist; in that case CBT is
            // disabled for this volume and no tracker is created.
            if(!snapshotServices.snapshotExists(snapshotFrom)) {
                LOGGER.warn(stringResource.format(
                        "cbt.disabled.for.volume.mount.0.previous.vss.snapshot.no.longer.available",
                        volume.getPath().getDisplayPath(File.separator)));
                return disabledSupplierFactory();
            }

            // Both sets are read once, when the factory is created, and captured by every supplier
            // it builds.
            Set<TreePath> excludedItems = settings.getExcludedItems();
            Set<TreePath> itemsToErrorOn = settings.getItemsToErrorOn();
            // The factory builds a new tracker for each chunk size it is called with. If creating
            // the tracker throws, a warning is logged and the disabled supplier is returned
            // instead.
            return chunkSize -> {
                try {
                    Tracker tracker = trackerFactory.create(
                            volume,
                            snapshotFrom,
                            snapshotPair.getTo(),
                            chunkSize);


                    LOGGER.info(stringResource.format(
                            "cbt.enabled.for.volume.mount.root",
                            volume.getPath().getDisplayPath(File.separator)));
                    return new ItemChunkChangedSet.Supplier() {
                        @Override public boolean changeTrackingEnabled(ScanItem scanItem) {
                            // Only files at least the configured minimum size, and not in the
                            // excluded set, are tracked. With a threshold of 1048576 bytes, a
                            // 524288-byte file is not tracked.
                            return scanItem.getSize() >= settings.minimumSizeThresholdInBytes() &&
                                    !excludedItems.contains(scanItem.getPath());
                        }

                        @Override public ItemChunkChangedSet getChangedSet(long previousSize, ScanItem scanItem) {
                            try {
                                // An item in the error-on set makes checkState throw here, and the
                                // catch below turns that into all chunks changed.
                                Preconditions.checkState(!itemsToErrorOn.contains(scanItem.getPath()), "fail due to test condition");
                                long currentFileSize = scanItem.getSize();
                                int chunkSetSize = calculateBlocks(currentFileSize);
                                BitSet fileChanges = tracker.getFileChanges(
                                        getMountPointRelativePath(scanItem.getPath()).toJavaPath(),
                                        currentFileSize);
                                // filePos is where the previous content ended, capped at the
                                // current size; a previousSize of 0 means the whole current file
                                // is used. With chunk size 4, previous size 10 and current size
                                // 20, filePos is 10, so chunk index calculateBlocks(10) - 1 = 2 is
                                // marked changed.
                                long filePos = previousSize == 0
                                        ? currentFileSize
                                        : Math.min(previousSize, currentFileSize);

                                // The last chunk of the previous (or current) content is always treated as changed
                                if(filePos > 0) {
                                    fileChanges.set(calculateBlocks(filePos) - 1);
                                }

                                printChanges(scanItem, fileChanges);

                                return chunkIndex -> {
                                    // Chunks at or past chunkSetSize lie beyond the current file's
                                    // chunk count and always count as changed. With chunk size 4
                                    // and a 20-byte file, chunkSetSize is 5, so indices 5 and up
                                    // are changed.
                                    boolean hasChanged = (chunkIndex >= chunkSetSize) || fileChanges.get(chunkIndex);

                                    if(LOGGER.isDebugEnabled()) {
                                        LOGGER.debug("CBT: ChunkSetSize: {}, Chunk {} marked as {}",
                                                chunkSetSize,
                                                chunkIndex,
                                                hasChanged ? "changed" : "unchanged");
                                    }

                                    return hasChanged;
                                };
                            } catch(Exception ex) {
                                LOGGER.warn(stringResource.format(
                                        "cbt.error.could.not.get.file.changes.for.path.0.1",
                                        scanItem.getPath().getDisplayPath(File.separator),
                                        ex.getMessage()),
                                        ex);

                                return ItemChunkChangedSet.ALL_ITEMS_CHANGED;
                            }
                        }

                        // Ceiling division of a byte size by chunkSize. For example, 10 bytes with
                        // chunk size 4 gives 2 whole chunks plus 1 for the remainder, so 3; 8
                        // bytes gives exactly 2.
                        private int calculateBlocks(long size) {
                            int chunkSetSizeAddition = (size % chunkSize) > 0 ? 1 : 0;
                            return (int)(size / chunkSize) + chunkSetSizeAddition;
                        }

                        // Drops the volume's leading path elements. A volume path of 2 elements
                        // and an item path of 5 leaves the last 3, and those are what the tracker
                        // receives.
                        private TreePath getMountPointRelativePath(TreePath itemPath) {
                            return itemPath
                                    .skip(volume.getPath().getElementCount());
                        }

                        // Only when debug logging is on, lists the indices of the set bits
                        // separated by spaces. For example, bits 0 and 3 give "CBT: Total changed
                        // chunks: 2 -> [0 3]".
                        private void printChanges(ScanItem scanItem, BitSet fileChanges) {
                            if(LOGGER.isDebugEnabled()) {
                                StringBuilder sBuilder = new StringBuilder();
                                sBuilder.append("CBT: Total changed chunks: ").append(fileChanges.cardinality());
                                sBuilder.append(" -> [");
                                int i = fileChanges.nextSetBit(0);
                                while (i>=0) {
                                    sBuilder.append(i);
                                    i = fileChanges.nextSetBit(i+1);
                                    if (i>=0) {
                                        sBuilder.append(' ');
                                    }
                                }
                                sBuilder.append("]");
                                LOGGER.debug("CBT: Bitset returned for item {}: {}",
                                        scanItem.getPath()
                                                .getDisplayPath(File.separator),
                                        sBuilder.toString());
                            }
                        }
                    };
                } catch(Exception ex) {
                    LOGGER.warn(stringResource.format(
                            "cbt.error.could.not.create.tracker.for.volume.mount.0",
                            volume.getPath().getDisplayPath(File.separator)),
                                ex);
                    // A failure to create the tracker disables tracking for the whole volume at
                    // this chunk size. This differs from a per-file failure, which only marks that
                    // file's chunks as changed.
                    return ItemChunkChangedSet.DISABLED_SUPPLIER;
                }
            };
        }
    }

    /**
     * The checks run in order: settings, backup support, special path, then network path. Any
     * failure returns a ForVolume that ignores its snapshot argument and yields the disabled
     * factory. The settings are consulted again on every call.
     */
    public ForVolume forVolume(Tracker.VolumeMountPoint volume) {
        if(!settings.cbtEnabled()) {
            LOGGER.debug("CBT disabled by settings");
            return (optionalSnapshot) -> disabledSupplierFactory();
        }

        BackupSupport backupSupport = settings.getBackupSupport();
        if(!backupSupport.isSupported()) {
            LOGGER.warn(stringResource.format("cbt.warning.not.supported.for.backup.type.0", backupSupport.getUnsupportedBackupType()));
            return (optionalSnapshot) -> disabledSupplierFactory();
        }

        TreePath volumePath = volume.getPath();
        if(SpecialPath.isSpecialPath(volumePath)) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("CBT not supported for special volumes {}",
                        volumePath.getDisplayPath(File.separator));
            }

            return (optionalSnapshot) -> disabledSupplierFactory();
        }

        if(NetworkPath.isNetworkPath(volumePath)) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("CBT not supported for network volumes {}",
                        volumePath.getDisplayPath(File.separator));
            }

            return (optionalSnapshot) -> disabledSupplierFactory();
        }

        return new ForCbtEnabledVolume(volume);
    }

    /**
     * Result of a support check; an unsupported result carries the backup type that the warning in
     * forVolume names.
     */
    public static class BackupSupport {
        private final boolean supported;
        private final String unsupportedBackupType;

        private BackupSupport(boolean supported, @Nullable String unsupportedBackupType) {
            this.supported = supported;
            this.unsupportedBackupType = unsupportedBackupType;
        }

        public static BackupSupport supported() {
            return new BackupSupport(true, null);
        }

        public static BackupSupport unsupported(String backupType) {
            return new BackupSupport(false, backupType);
        }

        public boolean isSupported() {
            return supported;
        }

        /**
         * Throws NullPointerException for a supported result, whose type is null. forVolume calls
         * it only after isSupported has returned false.
         */
        String getUnsupportedBackupType() {
            return Preconditions.checkNotNull(unsupportedBackupType);
        }
    }
}
