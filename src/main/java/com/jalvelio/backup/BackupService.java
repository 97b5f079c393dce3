/*
 * Runs backups as tasks of ServiceTasks and lists the backups already made. A run names a fresh
 * folder after the newest complete backup and lets each enabled dump feature shape the selection
 * and index. It then takes snapshots over the selection, scans it, and feeds each scanned entry to
 * a HashedPayloadProducer. That producer writes the index, cache and payload against the previous
 * backup's index, cache and id map. Metadata items and metadata.json come last, and only folders
 * holding that metadata are listed by getBackups. Snapshots end and dumps close in finally blocks,
 * and an unfinished folder is deleted there.
 */
package com.jalvelio.backup;

import com.jalvelio.StoragePlatformBackupType;
import com.jalvelio.backup.patching.HardLinkReferenceRegistry;
import com.jalvelio.backup.patching.Patcher;
import com.jalvelio.backup.payload.HashedPayloadProducer;
import com.jalvelio.backup.payload.IntCounter;
import com.jalvelio.backup.payload.LocalRemapService;
import com.jalvelio.backup.payload.UnselectedLinkIndexEntryEvaluator;
import com.jalvelio.backup.statistics.ProcessedStatisticsAccumulator;
import com.jalvelio.cache.CacheReader;
import com.jalvelio.cache.CacheWriter;
import com.jalvelio.common.CalculationExecutionException;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.IndexCustomizer;
import com.jalvelio.common.IndexHeaderCustomizer;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.feature.Feature;
import com.jalvelio.common.feature.FeatureRegistry;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.meta.MetaDataService;
import com.jalvelio.common.meta.MetaDataServiceRegistry;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.dump.Dump;
import com.jalvelio.dump.DumpService;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.indexio.IndexHeader;
import com.jalvelio.indexio.IndexOutput;
import com.jalvelio.indexio.IndexSequentialReader;
import com.jalvelio.indexio.PreviousIndexIdLookupReader;
import com.jalvelio.lz4.Lz4Compression;
import com.jalvelio.scan.FileScanner;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.selection.SelectionModelStore;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.settings.StringSetting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.microsoft.applicationinsights.TelemetryClient;
import com.talrotro.telemetry.TelemetrySession;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Backs up what the service's selection includes into the backup folder: one folder per backup,
 * named by its date (ISO-8601), holding its index, the id map to the backup before, its cache, its payload,
 * the metadata items under meta/, and at last its metadata.json. The first backup is full; each
 * later one is incremental on the last complete backup. The files are read from snapshots where the
 * host takes them.
 */
@Service
public class BackupService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupService.class);

    /**
     * Names of the parts inside each backup folder; backup() builds both the new parts and the
     * previous backup's parts from them.
     */
    static final String INDEX = "index";
    static final String IDS = "ids";
    static final String CACHE = "cache";
    static final String PAYLOAD = "payload";
    static final String META = "meta";

    private final StringSetting folderSetting;
    private final SettingStore settingStore;
    private final FileService fileService;
    private final StringResource strRes;
    private final TreePathFactory treePathFactory;
    private final BackupMetadataService metadataService;
    private final SelectionModelStore selectionStore;
    private final FeatureRegistry featureRegistry;
    private final MetaDataServiceRegistry metaDataServiceRegistry;
    private final ServiceTasks tasks;
    private final BackupSnapshotService snapshotService;
    /**
     * One client for the service's lifetime; each run opens its own TelemetrySession on it, keyed
     * by the task id.
     */
    private final TelemetryClient telemetryClient = new TelemetryClient();

    @Autowired
    public BackupService(ConfigPath configPath,
                         SettingStore settingStore,
                         FileService fileService,
                         StringResource strRes,
                         TreePathFactory treePathFactory,
                         BackupMetadataService metadataService,
                         SelectionModelStore selectionStore,
                         FeatureRegistry featureRegistry,
                         MetaDataServiceRegistry metaDataServiceRegistry,
                         ServiceTasks tasks,
                         BackupSnapshotService snapshotService) {
        // The default comes from a supplier: with backup.folder unset and a config path P, the
        // backups go to P/backups.
        this.folderSetting = new StringSetting("backup.folder", () -> configPath.resolve("backups").toString());
        this.settingStore = settingStore;
        this.fileService = fileService;
        this.strRes = strRes;
        this.treePathFactory = treePathFactory;
        this.metadataService = metadataService;
        this.selectionStore = selectionStore;
        this.featureRegistry = featureRegistry;
        this.metaDataServiceRegistry = metaDataServiceRegistry;
        this.tasks = tasks;
        this.snapshotService = snapshotService;
    }

    /**
     * The folder the backups go to: the setting backup.folder, by default the folder backups in the
     * config directory.
     */
    Path getBackupFolder() {
        // The setting is read on each call, so a changed folder applies to the next listing and
        // the next run.
        return Path.of(folderSetting.getValue(settingStore));
    }

    public TaskStatus startBackup() {
        // Hands the run body this::backup to ServiceTasks under Kind.BACKUP with the localized
        // heading, and returns the status of that task.
        return tasks.start(ServiceTasks.Kind.BACKUP, strRes.getString("backup.task.heading"), this::backup);
    }

    /**
     * The complete backups, oldest first; a backup folder without metadata did not complete.
     */
    public List<BackupDescriptor> getBackups() throws IOException {
        List<BackupDescriptor> backups = new ArrayList<>();
        Path folder = getBackupFolder();
        // A missing folder means no backup yet and gives an empty list; newDirectoryStream would
        // throw on it.
        if (!fileService.isDirectory(folder)) {
            return backups;
        }
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(folder)) {
            for (Path dir : dirs) {
                String name = dir.getFileName().toString();
                try {
                    // Only names that parse as an instant, in the form BackupDate.asString writes,
                    // are candidates; other entries are logged at debug and skipped.
                    Instant date = Instant.parse(name);
                    // A dated folder without metadata is a run that did not finish, so it is left
                    // out.
                    if (metadataService.findBackupMetadata(dir).isPresent()) {
                        backups.add(new BackupDescriptor(StoragePlatformBackupType.FILE, name, date));
                    }
                } catch (DateTimeParseException e) {
                    LOGGER.debug("{} is no backup", dir);
                }
            }
        }
        // Sorted by BackupDescriptor's natural order; backup() takes the last element as its base.
        Collections.sort(backups);
        return backups;
    }

    /**
     * One backup run.
     *
     * @throws BackupCancelledException when the task is cancelled; the unfinished backup is removed
     */
    void backup(RunningTask task) throws IOException, CalculationExecutionException {
        Path folder = getBackupFolder();
        List<BackupDescriptor> backups = getBackups();
        // The newest complete backup, if any, is the base of this run; with none, the run is a
        // full backup.
        Optional<BackupDescriptor> previous = backups.isEmpty() ? Optional.empty() : Optional.of(backups.get(backups.size() - 1));
        // One backup a second, each after the one before.
        Instant instant = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        // Moves forward a second at a time until the name is free and later than the base. If now
        // truncates to second t and the base is also at t, t is not after it and t+1 is tried. A
        // leftover unfinished folder at t+1 pushes the name on to t+2.
        while (fileService.exists(folder.resolve(instant.toString()))
                || (previous.isPresent() && !instant.isAfter(previous.get().getDate()))) {
            instant = instant.plusSeconds(1);
        }
        BackupDate date = new BackupDate(instant);
        Path dir = folder.resolve(date.asString());
        // Null marks a full backup; the try-with-resources below then opens null readers, which
        // Java skips on close.
        Path previousDir = previous.map(p -> folder.resolve(p.getPath())).orElse(null);
        // The folder exists before the try, so any failure after this point is cleaned up by the
        // finally.
        fileService.createDirectories(dir);
        LOGGER.info("Backing up to {}", dir);

        List<Dump> dumps = new ArrayList<>();
        FileRedirectTracker redirectTracker = new FileRedirectTracker() {
        };
        // Nothing is taken yet: take waits for the final selection, and end runs in the finally.
        BackupSnapshotService.Snapshots snapshots = snapshotService.forRun(date, previous, task);
        // Becomes true only after metadata.json is written; it decides how the snapshots end and
        // whether the folder is deleted.
        boolean complete = false;
        try {
            Set<MetaDataItem> metaDataItems = new LinkedHashSet<>();
            TelemetrySession telemetrySession = new TelemetrySession(telemetryClient, task.getId(), null);
            // Only enabled features that are dump services take part; each may add metadata items
            // to the shared set.
            for (Feature feature : featureRegistry.allEnabled(settingStore)) {
                if (feature instanceof DumpService) {
                    DumpService dumpService = (DumpService) feature;
                    task.setStage(dumpService.status(strRes));
                    dumps.add(dumpService.dump(strRes, settingStore,
                            rootName -> LOGGER.info("Network volume {} is read as it is", rootName),
                            task, telemetrySession, issue -> LOGGER.warn(issue.format(strRes)), metaDataItems,
                            date, previous.map(p -> new BackupInfo()), Collections.emptyMap(), redirectTracker));
                }
            }

            // The dumps' customizers edit the stored selection in registry order; the built result
            // decides what is snapshotted and scanned.
            BasicLayeredSelectionModelEditor editor = selectionStore.edit(treePathFactory.create());
            for (Dump dump : dumps) {
                dump.getFileSelectionModelCustomizer().apply(editor);
            }
            BasicSelectionModel selection = editor.build();
            // Snapshots must follow the final selection, since they cover only the volumes of
            // included paths, and precede the scan, which reads through their redirection.
            snapshots.take(selection, redirectTracker);
            task.setStage(strRes.getString("backup.stage.scanning"));
            List<ScanEntry> scan = new FileScanner(selection, task, snapshots.redirection()).scan();
            // Only items count toward the progress total, though every scan entry is processed.
            long itemCount = scan.stream().filter(ScanItem.class::isInstance).count();

            IndexCustomizer indexCustomizer = new CombinedIndexCustomizer(
                    dumps.stream().map(Dump::getIndexCustomizer).collect(ImmutableList.toImmutableList()));
            Lz4Compression compression = new Lz4Compression();
            // The previous index and cache are opened only for an incremental run and stay open
            // through payload production.
            try (IndexSequentialReader previousIndex = previousDir == null ? null : new IndexSequentialReader(previousDir.resolve(INDEX), treePathFactory);
                 CacheReader previousCache = previousDir == null ? null : new CacheReader(previousDir.resolve(CACHE))) {
                Optional<IndexHeader> previousHeader = previousIndex == null ? Optional.empty() : Optional.of(previousIndex.header());
                // Header data comes from the dumps' customizers, given the previous header;
                // without a customizer the header is empty.
                IndexHeader header = new IndexHeader(indexCustomizer.createIndexHeaderCustomizer(treePathFactory.create(), previousHeader)
                        .map(IndexHeaderCustomizer::getData).orElse(ExtraMap.EMPTY));
                // Without a rewrite function from the dumps, entries go into the index unchanged.
                Function<IndexEntry, IndexEntry> rewrite = indexCustomizer.createRewriteFunction(header).orElse(Functions.identity());

                PreviousIndexIdLookupReader previousIds;
                // A second, separate reader of the previous index serves id matching and is closed
                // here, so previousIndex given to the producer keeps its own position.
                try (IndexSequentialReader matched = previousDir == null ? null : new IndexSequentialReader(previousDir.resolve(INDEX), treePathFactory)) {
                    previousIds = PreviousIndexIdLookupReader.match(scan, matched);
                }
                // The id map is written before the index is opened.
                previousIds.write(dir.resolve(IDS));

                // Index, cache and payload are opened together and closed together when the loop
                // ends or throws.
                try (IndexOutput index = new IndexOutput(dir.resolve(INDEX), header, rewrite);
                     CacheWriter cache = new CacheWriter(dir.resolve(CACHE));
                     Patcher patcher = new Patcher(dir.resolve(PAYLOAD), compression, snapshots.changedChunks())) {
                    ProcessedStatisticsAccumulator statistics = new ProcessedStatisticsAccumulator();
                    // A local backup belongs to no account.
                    HashedPayloadProducer producer = new HashedPayloadProducer(null, index, cache, previousCache,
                            path -> fileService.newInputStream(path.toJavaPath()), patcher, statistics, strRes,
                            new MissingEntryFactory(), new PayloadMissingEntryClassifier(), snapshots.redirection(),
                            new LocalRemapService(), previousIds, previousIndex, new IntCounter(), new PayloadResult.Visitor() {
                    }, new HardLinkReferenceRegistry(), false, new UnselectedLinkIndexEntryEvaluator());
                    task.setStage(strRes.getString("backup.stage.backing.up"));
                    for (ScanEntry entry : scan) {
                        // Cancellation is checked between entries; the thrown exception leaves
                        // cleanup to the finally below.
                        if (task.isCancelled()) {
                            throw new BackupCancelledException(strRes, task);
                        }
                        producer.process(entry);
                        // Progress counts processed items against itemCount; after 250 of 1000
                        // items, backup.progress.0.1 is formatted with 250 and 1000.
                        task.setProgress(strRes.format("backup.progress.0.1", statistics.getItems(), itemCount),
                                statistics.getItems(), itemCount);
                    }
                }
            }

            // Metadata services run after the payload and add to the dumps' items; the
            // LinkedHashSet drops duplicates and keeps first-insertion order.
            for (MetaDataService metaDataService : metaDataServiceRegistry.allEnabled(settingStore)) {
                metaDataItems.addAll(metaDataService.metaData(task));
            }
            for (MetaDataItem item : metaDataItems) {
                // Each item lands under meta/ at its own relative path, with its parent folders
                // created first.
                Path path = dir.resolve(META).resolve(item.getPath().toJavaPath());
                fileService.createDirectories(path.getParent());
                fileService.write(path, item.getContent());
            }
            // metadata.json is written last, so getBackups lists this folder only from here on; an
            // incremental run records its base by the base's date.
            if (previous.isPresent()) {
                metadataService.writeIncremental(dir, new BackupDate(previous.get().getDate()), 0);
            } else {
                metadataService.writeFull(dir, 0);
            }
            complete = true;
        } catch (PayloadInterruptedException e) {
            if (task.isCancelled()) {
                throw new BackupCancelledException(strRes, task);
            }
            throw e;
        } finally {
            try {
                // Snapshots end first; the nested finally still closes the dumps and deletes the
                // folder when ending the snapshots throws.
                snapshots.end(complete);
            } finally {
                for (Dump dump : dumps) {
                    // Each dump's status is shown as a stage while it closes, followed by its
                    // closing status if it gives one.
                    task.setStage(dump.status(strRes));
                    dump.close();
                    dump.closeStatus(strRes).ifPresent(task::setStage);
                }
                if (!complete) {
                    // Removes the folder of an unfinished run together with whatever index, cache,
                    // payload or meta parts were already written.
                    delete(dir);
                }
            }
        }
    }

    private void delete(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order of the walked paths puts each child before its parent, so every folder
            // is empty by the time it is deleted.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                fileService.deleteIfExists(path);
            }
        }
    }
}
