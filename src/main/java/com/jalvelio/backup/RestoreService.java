/*
 * Sets up, checks and runs restores of one stored backup. check and restore each open the backup
 * named in the request, read its index into a StoredBackup and keep the items that the request's
 * selection takes, with target deciding where each item goes. check groups the target folders by
 * the file store that holds them, while startRestore queues restore on ServiceTasks and returns at
 * once. StoredBackup opens the backup it builds on the first time an item or block has to come
 * from there, and each such backup can open its own base in turn. The whole chain is closed when
 * the outer backup closes.
 */
package com.jalvelio.backup;

import com.jalvelio.backup.patching.PayloadReader;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.tasks.MountCheck;
import com.jalvelio.dto.tasks.RestoreCheckResult;
import com.jalvelio.dto.tasks.RestoreRequest;
import com.jalvelio.dto.tasks.RestoreSetup;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.indexio.IndexSequentialReader;
import com.jalvelio.indexio.PreviousIndexIdLookupReader;
import com.jalvelio.lz4.Lz4Compression;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.settings.SettingStore;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Restores the items of a backup that a selection takes, to their own paths or below another
 * folder. An item's content comes from the backup that stored it: an unchanged item, or an
 * unchanged block of a patched one, is read from the backup before, through the id map.
 */
@Service
public class RestoreService {

    /**
     * The original-location flag is stored as the text "true" or "false".
     */
    private static final String ORIGINAL_LOCATION_SETTING = "restore.original.location";
    private static final String PATH_SETTING = "restore.path";

    private final BackupService backupService;
    private final BackupMetadataService metadataService;
    private final SettingStore settingStore;
    private final FileService fileService;
    private final StringResource strRes;
    private final TreePathFactory treePathFactory;
    private final ServiceTasks tasks;

    @Autowired
    public RestoreService(BackupService backupService,
                          BackupMetadataService metadataService,
                          SettingStore settingStore,
                          FileService fileService,
                          StringResource strRes,
                          TreePathFactory treePathFactory,
                          ServiceTasks tasks) {
        this.backupService = backupService;
        this.metadataService = metadataService;
        this.settingStore = settingStore;
        this.fileService = fileService;
        this.strRes = strRes;
        this.treePathFactory = treePathFactory;
        this.tasks = tasks;
    }

    /**
     * The setup of the last restore; the original location before any restore was set up.
     */
    public RestoreSetup getSetup() {
        // Only the exact text "false" turns the original location off, so a missing or other value
        // keeps it on; a missing path reads as "".
        return new RestoreSetup(!"false".equals(settingStore.getString(ORIGINAL_LOCATION_SETTING).orElse(null)),
                settingStore.getString(PATH_SETTING).orElse(""));
    }

    public void saveSetup(RestoreSetup setup) throws IOException {
        settingStore.setString(ORIGINAL_LOCATION_SETTING, Boolean.toString(setup.isOriginalLocation()));
        settingStore.setString(PATH_SETTING, setup.getRestorePath());
    }

    /**
     * For each file store the restore writes to: whether it can take the files.
     */
    public RestoreCheckResult check(RestoreRequest request) throws IOException {
        // Keyed by the file store's text, in the order the stores are first met.
        Map<String, List<MountCheck.Issue>> mounts = new LinkedHashMap<>();
        // Closing the backup also closes every base backup it opened while the items were read.
        try (StoredBackup backup = open(request)) {
            // Items of one folder meet the same file store.
            Set<Path> folders = new LinkedHashSet<>();
            for (IndexItemCommonEntry item : selectedItems(backup, request)) {
                folders.add(target(request, item.getPath()).getParent());
            }
            for (Path folder : folders) {
                // The target folder may not exist yet, so the walk goes up to its nearest existing
                // ancestor, whose file store the files would land on; getFileStore needs a path
                // that exists.
                Path existing = folder;
                while (existing != null && !fileService.exists(existing)) {
                    existing = existing.getParent();
                }
                // When no ancestor exists, such as a missing drive, the folder gets no check at
                // all.
                if (existing == null) {
                    continue;
                }
                FileStore store = Files.getFileStore(existing);
                // computeIfAbsent checks each store once even when several folders share it; a
                // read-only store gets one ERROR issue, and any other store gets an empty list.
                mounts.computeIfAbsent(store.toString(), key -> store.isReadOnly()
                        ? Collections.singletonList(new MountCheck.Issue(MountCheck.Level.ERROR, strRes.format("restore.check.read.only.0", key)))
                        : Collections.emptyList());
            }
        }
        List<MountCheck> checks = new ArrayList<>();
        mounts.forEach((mountPoint, issues) -> checks.add(new MountCheck(mountPoint, issues)));
        return new RestoreCheckResult(checks);
    }

    public TaskStatus startRestore(RestoreRequest request) {
        // The restore runs on the tasks' single thread after any task queued before it, and the
        // returned status shows it as waiting.
        return tasks.start(ServiceTasks.Kind.RESTORE, strRes.getString("restore.task.heading"), task -> restore(task, request));
    }

    /**
     * One restore run.
     *
     * @throws BackupCancelledException when the task is cancelled
     */
    void restore(RunningTask task, RestoreRequest request) throws IOException {
        try (StoredBackup backup = open(request)) {
            List<IndexItemCommonEntry> items = selectedItems(backup, request);
            task.setStage(strRes.getString("restore.stage.restoring"));
            int restored = 0;
            for (IndexItemCommonEntry item : items) {
                Path target = target(request, item.getPath());
                // Missing parent folders are created before the file is opened, and an existing
                // file at the target is opened for writing over it.
                fileService.createDirectories(target.getParent());
                try (OutputStream out = fileService.newOutputStream(target)) {
                    // The block count is read once per item, and cancellation is checked before
                    // each block, so a run stops between blocks.
                    for (int index = 0, count = backup.blockCount(item.getId()); index < count; index++) {
                        if (task.isCancelled()) {
                            throw new BackupCancelledException(strRes, task);
                        }
                        out.write(backup.block(item.getId(), index));
                    }
                }
                // The time is set only after the stream is closed, so the writes cannot move it
                // again.
                Files.setLastModifiedTime(target, FileTime.fromMillis(item.getLastModified()));
                // The count goes up before it is shown, so the third of ten items reports 3 and
                // 10.
                task.setProgress(strRes.format("restore.progress.0.1", ++restored, items.size()), restored, items.size());
            }
        }
    }

    private StoredBackup open(RestoreRequest request) throws IOException {
        // The backup path parameter is the backup's name, a date; the one compressor is passed
        // down to every base backup opened from here.
        return new StoredBackup(backupService.getBackupFolder(), request.getParameters().get(RestoreRequest.BACKUP_PATH), new Lz4Compression());
    }

    /**
     * The items of the backup that the request's selection takes.
     */
    private List<IndexItemCommonEntry> selectedItems(StoredBackup backup, RestoreRequest request) {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        // The stored selection is loaded layer by layer into the editor, and build turns it into a
        // model that can be asked about paths.
        SelectionIO.load(request.getSelection(), treePathFactory.create(), editor);
        BasicSelectionModel selection = editor.build();
        List<IndexItemCommonEntry> items = new ArrayList<>();
        // Items come out in the order of the backup's index.
        for (IndexItemCommonEntry item : backup.items.values()) {
            if (selection.includesItem(item.getPath())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The item's own path, or below the restore location its path with the root's name as the
     * first folder (none for the Unix root; a drive "C:" gives "C").
     */
    private Path target(RestoreRequest request, TreePath path) {
        String location = request.getParameters().get(RestoreRequest.LOCATION);
        // Without a location, every item goes back to its own path.
        if (location == null || location.isEmpty()) {
            return path.toJavaPath();
        }
        Path target = Path.of(location);
        // For C:\Users\a.txt and location D:\restore, the root "C:" gives "C", skip(1) drops the
        // root, and the result is D:\restore\C\Users\a.txt.
        String root = path.getRoot().getName().replace(":", "");
        if (!root.isEmpty()) {
            target = target.resolve(root);
        }
        for (String name : path.skip(1).toStringArray()) {
            target = target.resolve(name);
        }
        return target;
    }

    /**
     * A backup as the restore reads it, with the backup it builds on opened when first needed.
     */
    private final class StoredBackup implements Closeable {
        /**
         * Folder that holds all backups, which is needed to open the base.
         */
        private final Path folder;
        /**
         * Only item entries, keyed by id in index order.
         */
        private final Map<Integer, IndexItemCommonEntry> items = new LinkedHashMap<>();
        /**
         * Maps an id of this backup to the item's id in the base backup.
         */
        private final PreviousIndexIdLookupReader previousIds;
        private final PayloadReader payload;
        /**
         * Empty for a backup that builds on none.
         */
        private final Optional<Instant> baseDate;
        private final Lz4Compression compression;
        /**
         * Null until a read first needs the base.
         */
        private StoredBackup base;

        StoredBackup(Path folder, String name, Lz4Compression compression) throws IOException {
            // Only a date names a backup.
            Path dir = folder.resolve(Instant.parse(name).toString());
            this.folder = folder;
            this.compression = compression;
            this.baseDate = metadataService.getBackupMetadata(dir).getBaseBackupDate();
            try (IndexSequentialReader index = new IndexSequentialReader(dir.resolve(BackupService.INDEX), treePathFactory)) {
                // readEntry returns null at the end of the index.
                for (IndexEntry entry; (entry = index.readEntry()) != null; ) {
                    if (entry instanceof IndexItemCommonEntry) {
                        items.put(((IndexItemCommonEntry) entry).getId(), (IndexItemCommonEntry) entry);
                    }
                }
            }
            this.previousIds = PreviousIndexIdLookupReader.read(dir.resolve(BackupService.IDS));
            this.payload = new PayloadReader(dir.resolve(BackupService.PAYLOAD), compression);
        }

        private StoredBackup base() throws IOException {
            if (base == null) {
                // The base is opened once and cached; it may need its own base, so one read can
                // pass back through several backups. A backup with no base date fails here with an
                // IOException.
                base = new StoredBackup(folder, baseDate.orElseThrow(() -> new IOException("No base backup")).toString(), compression);
            }
            return base;
        }

        int blockCount(int id) throws IOException {
            // An unchanged item has no payload of its own, so the base answers for it under the
            // item's previous id.
            if (items.get(id).getState() == IndexEntryState.UNCHANGED) {
                return base().blockCount(previousIds.getPreviousId(id));
            }
            return payload.getBlockCount(id);
        }

        byte[] block(int id, int index) throws IOException {
            // For a changed item, a null block means that block was not stored again and comes
            // from the same index of the item in the base.
            byte[] block = items.get(id).getState() == IndexEntryState.UNCHANGED ? null : payload.readBlock(id, index);
            return block != null ? block : base().block(previousIds.getPreviousId(id), index);
        }

        @Override
        public void close() throws IOException {
            // The base's close closes its own base, so the whole chain is released from here.
            payload.close();
            if (base != null) {
                base.close();
            }
        }
    }
}
