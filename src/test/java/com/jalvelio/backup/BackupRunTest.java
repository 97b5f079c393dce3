/*
 * Runs whole backup and restore runs against one service that is started once for all tests,
 * driving it through its HTTP client. Each test points the backup folder at a folder of its own
 * and sets the selection. It then starts a backup task, polls it until it ends, and inspects the
 * backup's metadata.json and index or restores it. The Windows and AIX tests build a BackupService
 * from the running service's beans with their own snapshot service and call it directly with a
 * RunningTask, using atScanning to change or cancel the run once its snapshots are taken. All
 * tests share the static temporary folder, the service and its settings, so a test's selection and
 * backup folder stay in force until the next test replaces them.
 */
package com.jalvelio.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.backup.patching.Patcher;
import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.feature.FeatureRegistry;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.meta.MetaDataServiceRegistry;
import com.jalvelio.common.stream.DecoupledIOSettings;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.indexio.IndexSequentialReader;
import com.jalvelio.messages.TaskInvocationType;
import com.jalvelio.messages.TaskMessenger;
import com.jalvelio.messages.TaskMessengerFactory;
import com.jalvelio.orarman.RmanStandIn;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.SelectionModelStore;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.schema.GlobalSelectionModel;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.WildcardPattern;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.service.ServiceClient;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.stubs.oracle.Database;
import com.jalvelio.vss.snapshot.VssSnapshotRegistryEntry;
import com.jalvelio.vss.win32.Win32TestHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.aix.StandInAixHost;
import com.talrotro.disk.aix.AixStorageSystemConfig;
import com.talrotro.volsnaps.jfs2.backup.Jfs2Context;
import com.talrotro.volsnaps.jfs2.backup.Jfs2VolumeSnapshotProvider;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * Backup and restore runs started through the service's calls, on folders of this machine, and
 * backups on the Windows and AIX host stand-ins through their snapshot beans.
 */
class BackupRunTest {

    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();
    private static final StringResource STR_RES = new StringResource();
    private static final TreePathFactory PATHS = new TreePathFactory(true);
    private static final String ORACLE_HOME_PROPERTY = "com.jalvelio.stubs.oracle.home";

    /**
     * Static, so one folder holds the config, the backups and the data of every test, and lives as
     * long as the shared service.
     */
    @TempDir
    static Path dir;

    private static ServiceApp.Running service;
    private static ServiceClient client;

    @BeforeAll
    static void start() throws Exception {
        // Both properties are set before ServiceApp.start so the service gets them as it starts;
        // the config folder is created first so the property names an existing folder.
        System.setProperty(ORACLE_HOME_PROPERTY, dir.resolve("oracle").toString());
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, Files.createDirectories(dir.resolve("config")).toString());
        service = ServiceApp.start();
        client = new ServiceClient(service);
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes the service before clearing the properties it was started with.
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
        System.clearProperty(ORACLE_HOME_PROPERTY);
    }

    @Test
    void aFullBackupThenAnIncrementalOneCarriesTheUnchangedFilesForward() throws Exception {
        // The layout puts a.txt in data, and b.bin and scratch.tmp in data/sub; the selection
        // below includes data.
        Path data = Files.createDirectories(dir.resolve("full/data/sub"));
        Files.writeString(data.resolveSibling("a.txt"), "alpha");
        Files.write(data.resolve("b.bin"), random(100_000));
        // The *.tmp global filter keeps this file out of both backups.
        Files.writeString(data.resolve("scratch.tmp"), "left out by the global filter");
        Path backups = backupFolder("full");
        select(data.getParent(), "*.tmp");

        String first = backup();
        // Appending ten bytes changes only b.bin between the two runs, so a.txt must come out
        // unchanged.
        Files.write(data.resolve("b.bin"), random(10), java.nio.file.StandardOpenOption.APPEND);
        String second = backup();

        // The second backup must name the first as its base, the only earlier backup in this
        // test's own folder.
        assertEquals("FULL", MAPPER.readTree(backups.resolve(first).resolve("metadata.json").toFile()).get("backupMode").asText());
        JsonNode incremental = MAPPER.readTree(backups.resolve(second).resolve("metadata.json").toFile());
        assertEquals("INCREMENTAL", incremental.get("backupMode").asText());
        assertEquals(first, incremental.get("baseBackupDate").asText());
        Map<String, IndexItemCommonEntry> firstItems = items(backups.resolve(first));
        // The map equality also requires that the index records no other item entry, scratch.tmp
        // included.
        assertEquals(Map.of("a.txt", IndexEntryState.ADDED, "b.bin", IndexEntryState.ADDED), states(firstItems));
        Map<String, IndexItemCommonEntry> secondItems = items(backups.resolve(second));
        // A changed file is recorded as ADDED again, while the untouched a.txt is UNCHANGED and
        // keeps the thumbprint of the first backup.
        assertEquals(Map.of("a.txt", IndexEntryState.UNCHANGED, "b.bin", IndexEntryState.ADDED), states(secondItems));
        assertEquals(firstItems.get("a.txt").getThumbprint(), secondItems.get("a.txt").getThumbprint());
    }

    @Test
    void aRestoreToAnotherFolderReproducesTheFilesOfTheBackup() throws Exception {
        // big.bin lies in data/sub and small.txt in data; both are restored from the second
        // backup, which has to carry the unchanged small.txt forward from the first.
        Path data = Files.createDirectories(dir.resolve("restore/data/sub"));
        byte[] big = random(200_000);
        Files.write(data.resolve("big.bin"), big);
        Files.writeString(data.resolveSibling("small.txt"), "small");
        backupFolder("restore");
        select(data.getParent(), "none");
        backup();
        // random copies the first half onto the second, so byte 150000 equals byte 50000; raising
        // it makes the halves differ and big.bin a changed file.
        big[150_000]++;
        Files.write(data.resolve("big.bin"), big);
        // A modification time of 1 000 000 000 000 ms, checked after the restore, shows that the
        // restore sets the backed-up time on the file rather than the time of the restore.
        Files.setLastModifiedTime(data.resolve("big.bin"), FileTime.fromMillis(1_000_000_000_000L));
        String backup = backup();

        Path target = dir.resolve("target");
        Map<String, String> parameters = new HashMap<>();
        // A HashMap rather than Map.of, because backup.path is replaced below for the second
        // restore.
        parameters.put("location", target.toString());
        parameters.put("backup.path", backup);
        JsonNode restore = client.post("restore", Map.of("selection", selection(data.getParent(), "none"), "parameters", parameters));
        assertEquals("COMPLETED", await(restore.get("id").asText()).get("state").asText());

        // The restore rebuilds the folder's whole path below the location: with dir at /tmp/x,
        // data comes back at target/tmp/x/restore/data/sub.
        Path restored = target.resolve(dir.getRoot().relativize(data));
        assertArrayEquals(big, Files.readAllBytes(restored.resolve("big.bin")));
        assertEquals("small", Files.readString(restored.resolveSibling("small.txt")));
        assertEquals(1_000_000_000_000L, Files.getLastModifiedTime(restored.resolve("big.bin")).toMillis());
        // A backup path that leads out of the backup folder, here into the config folder, must
        // make the restore task end FAILED.
        parameters.put("backup.path", "../config");
        restore = client.post("restore", Map.of("selection", selection(data.getParent(), "none"), "parameters", parameters));
        assertEquals("FAILED", await(restore.get("id").asText()).get("state").asText());
    }

    @Test
    void aCancelledRunEndsWithBackupCancelledExceptionAndLeavesNoBackup() throws Exception {
        Path data = Files.createDirectories(dir.resolve("cancel/data"));
        Files.writeString(data.resolve("c.txt"), "gamma");
        Path backups = backupFolder("cancel");
        select(data, "none");
        // The task is cancelled before the run begins; the checks below require that the run then
        // leaves no folder in the backup folder and no listed backup.
        RunningTask task = new RunningTask("backup-0", "Backup", STR_RES);
        task.cancel(CancellationSource.USER);

        // Calling BackupService directly, not through the HTTP client, lets the test catch the
        // exception the run throws; its message follows from the USER cancellation source.
        BackupCancelledException cancelled = assertThrows(BackupCancelledException.class,
                () -> service.getBean(BackupService.class).backup(task));

        assertEquals("Cancelled by the user.", cancelled.getMessage());
        try (Stream<Path> left = Files.list(backups)) {
            assertEquals(0, left.count());
        }
        assertEquals(0, client.get("backups").size());
    }

    @Test
    void aMessengerFailingAtTheStartEndsTheTaskAsFailed() throws Exception {
        // A messenger whose started call throws, so the failure happens as the task begins, before
        // its body runs.
        TaskMessenger failing = new TaskMessenger() {
            @Override
            public void started(TaskInvocationType invocationType) {
                throw new IllegalStateException("the event log cannot be read");
            }
        };
        // A ServiceTasks of its own, apart from the shared service, so the failing messenger
        // affects only this task.
        ServiceTasks tasks = new ServiceTasks(STR_RES, List.of(TaskMessengerFactory.singleton(failing)));

        // The body does nothing, so only the messenger's failure can make the task end FAILED.
        String id = tasks.start(ServiceTasks.Kind.BACKUP, "Backup", task -> { }).getId();
        // Waits at most 100 × 50 ms, about five seconds, for the task to leave the active list;
        // the state is checked even if it has not.
        for (int i = 0; i < 100 && !tasks.getActive().isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals(TaskStatus.State.FAILED, tasks.get(id).get().getState());
        // Closes this test's own ServiceTasks; the shared service's one stays in use.
        tasks.close();
    }

    @Test
    void onWindowsABackupReadsItsVssSnapshotWhichIsKeptOnlyAfterACompleteRun() throws Exception {
        // The host is closed when the block ends, after both runs.
        try (Win32TestHost host = Win32TestHost.create()) {
            Path data = Files.createDirectories(host.volume().resolve("data"));
            Files.writeString(data.resolve("a.txt"), "original");
            backupFolder("vss");
            select(data, "none");
            Path config = dir.resolve("config");
            // A BackupService whose snapshot service comes from the Windows test host, with its
            // snapshot registry in the shared config folder.
            BackupService backups = backupService(FileService.INSTANCE,
                    Win32TestHost.backupSnapshots(config, service.getBean(SettingStore.class)));

            // The file changes only once the snapshot is taken, so a backup read from the snapshot
            // must still hold original.
            backups.backup(atScanning(task -> Files.writeString(data.resolve("a.txt"), "changed")));
            String backup = latest();
            assertEquals("original", Files.readString(restore(data, backup).resolve("a.txt")));
            // After a complete run the registry keeps this backup's snapshot set under its date,
            // which equals the backup's path, and the host holds one shadow copy.
            assertEquals(List.of(backup), keptVssSnapshots(config));
            assertEquals(1, host.shadowCopies().size());

            // A run cancelled during its scan must remove its own snapshot and keep the earlier
            // run's: the registry and the shadow copy count stay as they were.
            assertThrows(BackupCancelledException.class,
                    () -> backups.backup(atScanning(task -> task.cancel(CancellationSource.USER))));
            assertEquals(List.of(backup), keptVssSnapshots(config));
            assertEquals(1, host.shadowCopies().size());
        }
    }

    @Test
    void onWindowsAnIncrementalBackupReadsOnlyTheBlocksThatChangedSinceTheKeptSnapshot() throws Exception {
        try (Win32TestHost host = Win32TestHost.create()) {
            Path data = Files.createDirectories(host.volume().resolve("cbt"));
            // Four blocks of Patcher.BLOCK_SIZE each, so the file splits evenly into blocks 0 to
            // 3.
            byte[] content = random(4 * Patcher.BLOCK_SIZE);
            Files.write(data.resolve("big.bin"), content);
            backupFolder("cbt");
            select(data, "none");
            Path config = dir.resolve("config");
            AtomicLong read = new AtomicLong();
            // A FileService that adds up the bytes read through its input streams, to measure how
            // much the incremental run reads.
            FileService counting = new FileService() {
                @Override
                public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
                    return new FilterInputStream(super.newInputStream(path, options)) {
                        @Override
                        public int read(byte[] bytes, int offset, int length) throws IOException {
                            int count = super.read(bytes, offset, length);
                            // At end of stream read gives -1, which Math.max turns into 0 so the
                            // count never drops.
                            read.addAndGet(Math.max(count, 0));
                            return count;
                        }
                    };
                }
            };
            BackupService backups = backupService(counting,
                    Win32TestHost.backupSnapshots(config, service.getBean(SettingStore.class)));
            backups.backup(new RunningTask("backup-0", "Backup", STR_RES));
            // BLOCK_SIZE + 10 lies in block 1, so only that block differs from the full backup.
            content[Patcher.BLOCK_SIZE + 10]++;
            Files.write(data.resolve("big.bin"), content);
            // Resetting after the full run leaves only the incremental run's reads in the count.
            read.set(0);

            backups.backup(new RunningTask("backup-0", "Backup", STR_RES));
            // the changed block, and the last one, which always counts as changed
            assertEquals(2L * Patcher.BLOCK_SIZE, read.get());
            // The restored file must be whole, so the blocks the incremental run did not read have
            // to come from the earlier backup.
            assertArrayEquals(content, Files.readAllBytes(restore(data, latest()).resolve("big.bin")));
            // Only the latest backup's snapshot set stays in the registry, so the full run's set
            // is no longer kept.
            assertEquals(List.of(latest()), keptVssSnapshots(config));
            assertEquals(1, host.shadowCopies().size());
        }
    }

    @Test
    void onWindowsABackupOfAFolderOnNoVolumeReadsItAsItIsWithoutASnapshot() throws Exception {
        // The folder lies below the shared temporary folder, on no volume of the Windows test
        // host.
        Path data = Files.createDirectories(dir.resolve("network/docs"));
        byte[] content = random(50_000);
        Files.write(data.resolve("report.bin"), content);
        backupFolder("network");
        select(data, "none");
        Path config = dir.resolve("config");
        // The registry's snapshot sets and the host's shadow copies are recorded before the run;
        // both must be the same after it, so no snapshot was taken or kept.
        List<String> kept = keptVssSnapshotSets(config);
        int shadowCopies = Win32TestHost.allShadowCopies().size();

        backupService(FileService.INSTANCE, Win32TestHost.backupSnapshots(config, service.getBean(SettingStore.class)))
                .backup(new RunningTask("backup-0", "Backup", STR_RES));

        assertArrayEquals(content, Files.readAllBytes(restore(data, latest()).resolve("report.bin")));
        assertEquals(kept, keptVssSnapshotSets(config));
        assertEquals(shadowCopies, Win32TestHost.allShadowCopies().size());
    }

    @Test
    void onAixABackupReadsAJfs2SnapshotAndLeavesNoSnapshotOrMountBehindAlsoWhenCancelled() throws Exception {
        StandInAixHost host = new StandInAixHost(dir.resolve("aix"));
        Path data = host.addJfs2("data", "/dev/fslv00", 2000, false);
        Files.writeString(data.resolve("a.txt"), "original");
        // mnttab before any run; it must read the same after each run, so every snapshot mount was
        // undone.
        String mounts = Files.readString(host.etc("mnttab"));
        backupFolder("jfs2");
        select(data, "none");
        Path config = Files.createDirectories(dir.resolve("aix-config"));
        // The JFS2 provider comes from a Spring context of its own, closed before the final
        // checks.
        try (GenericApplicationContext aix = Jfs2Context.start(host, config)) {
            // The snapshot service gets only the JFS2 provider and the AIX storage system service;
            // its other optional services are left empty.
            BackupService backups = backupService(FileService.INSTANCE, new BackupSnapshotService(Optional.empty(),
                    Optional.empty(), Optional.empty(), Optional.empty(),
                    List.of(aix.getBean(Jfs2VolumeSnapshotProvider.class)),
                    Optional.of(new AixStorageSystemConfig().aixStorageSystemService(new DecoupledIOSettings(),
                            List.of(), List.of(), List.of(), List.of(), List.of(), STR_RES)),
                    service.getBean(SettingStore.class), STR_RES));

            // As on Windows, a change made after the snapshot must not reach the backup.
            backups.backup(atScanning(task -> Files.writeString(data.resolve("a.txt"), "changed")));
            assertEquals("original", Files.readString(restore(data, latest()).resolve("a.txt")));
            assertEquals(mounts, Files.readString(host.etc("mnttab")));
            // The cancelled run must also undo its snapshot and mount, which the checks after the
            // context closes confirm.
            assertThrows(BackupCancelledException.class,
                    () -> backups.backup(atScanning(task -> task.cancel(CancellationSource.USER))));
        } finally {
            // the snapshots were mounted below the default mount root, /tmp
            FileSystemUtils.deleteRecursively(Path.of("/tmp" + dir));
        }
        assertEquals(mounts, Files.readString(host.etc("mnttab")));
        assertEquals("", Files.readString(host.etc("snapshots")));
        assertEquals(0, host.root.resolve("dev").toFile().list().length);
    }

    @Test
    void aBackupRunsTheOracleDumpAndTakesItsFilesAndModel() throws Exception {
        Path home = dir.resolve("oracle");
        RmanStandIn.install(home);
        Database.create(home.resolve("oradata"), "BKDB", "sys", "secret", true, List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "TEMP", "USERS"));
        // A HashMap, since Map.of rejects the null port with a NullPointerException.
        Map<String, Object> database = new HashMap<>(Map.of("username", "sys", "password", "secret", "connectionType", "SID",
                "connectionName", "BKDB", "oracleHome", home.toString(), "outputPath", dir.resolve("dumps").toString()));
        database.put("port", null);
        // Registers the database on the localhost server, then includes it in the Oracle selection
        // by its node path.
        client.post("oracle-rman/servers/localhost/databases", database);
        Map<String, Object> node = Map.of("entries", List.of(Map.of("type", "node", "path", List.of("localhost", "BKDB"))));
        client.post("oracle-rman/selection/include", node);
        Path backups = backupFolder("oracle");
        // An empty file selection, so the backup takes only what the Oracle dump gives.
        assertEquals(204, client.send("PUT", "selection", new SelectionModel()).statusCode());

        String backup = backup();
        // Clears the Oracle selection, so later backups of the shared service no longer include
        // the database.
        client.post("oracle-rman/selection/clear", node);

        // The dump pieces appear in the index by name, the USERS tablespace among them.
        assertTrue(items(backups.resolve(backup)).keySet().stream().anyMatch(name -> name.startsWith("BKDB_tspace-USERS_")));
        assertTrue(Files.exists(backups.resolve(backup).resolve("meta/OracleRmanModel.json")));
        // The backup must leave no BKDB_ piece behind in the dump folder.
        try (Stream<Path> pieces = Files.list(dir.resolve("dumps/talrotro/localhost/BKDB"))) {
            assertTrue(pieces.noneMatch(piece -> piece.getFileName().toString().startsWith("BKDB_")));
        }
    }

    /**
     * Backs up to a folder of the test's own, so that its first backup is full.
     */
    static Path backupFolder(String name) throws Exception {
        Path folder = dir.resolve(name + "-backups");
        // Only the backup.folder setting is sent; the service answers 204 No Content.
        assertEquals(204, client.send("PUT", "settings", Map.of("backup.folder", folder.toString())).statusCode());
        return folder;
    }

    static String backup() throws Exception {
        // An empty body starts a backup with the current settings and selection; await polls its
        // task until it ends.
        JsonNode task = await(client.post("backups", Map.of()).get("id").asText());
        // The task's JSON serves as the failure message, so a failed run shows its state and
        // details.
        assertEquals("COMPLETED", task.get("state").asText(), task.toString());
        return latest();
    }

    /**
     * The path of the last complete backup.
     */
    private static String latest() throws Exception {
        JsonNode backups = client.get("backups");
        // Takes the last element of the list the service returns; its path is relative to the
        // backup folder, where the callers resolve it.
        return backups.get(backups.size() - 1).get("path").asText();
    }

    /**
     * Restores the folder from the backup below a new folder, and answers where the folder is restored.
     */
    private static Path restore(Path folder, String backup) throws Exception {
        // A fresh folder for each restore, so that two restores never write into the same place.
        Path target = Files.createTempDirectory(dir, "restored");
        JsonNode restore = client.post("restore", Map.of("selection", selection(folder, "none"),
                "parameters", Map.of("location", target.toString(), "backup.path", backup)));
        assertEquals("COMPLETED", await(restore.get("id").asText()).get("state").asText());
        // The folder comes back under its full path below the target, as in the restore test.
        return target.resolve(dir.getRoot().relativize(folder));
    }

    /**
     * A backup run of the service's beans but for the file service and the snapshots.
     */
    private static BackupService backupService(FileService fileService, BackupSnapshotService snapshots) {
        // All beans come from the running service but the file service and the snapshot service,
        // so these runs share its settings, selection and tasks.
        return new BackupService(service.getBean(ConfigPath.class), service.getBean(SettingStore.class), fileService,
                STR_RES, PATHS, service.getBean(BackupMetadataService.class), service.getBean(SelectionModelStore.class),
                service.getBean(FeatureRegistry.class), service.getBean(MetaDataServiceRegistry.class),
                service.getBean(ServiceTasks.class), snapshots);
    }

    /**
     * The backups whose VSS snapshot sets the registry in the config folder keeps.
     */
    private static List<String> keptVssSnapshots(Path config) throws IOException {
        // Maps each registry entry to its backup date; keptVssSnapshotSets below gives the
        // snapshot set ids instead.
        return Win32TestHost.registry(config).getSnapshots().stream().map(VssSnapshotRegistryEntry::getBackupDate)
                .collect(Collectors.toList());
    }

    private static List<String> keptVssSnapshotSets(Path config) throws IOException {
        return Win32TestHost.registry(config).getSnapshots().stream().map(VssSnapshotRegistryEntry::getSnapshotSetId)
                .collect(Collectors.toList());
    }

    /**
     * A backup task that runs the step when its scan starts, after its snapshots are taken.
     */
    private static RunningTask atScanning(ServiceTasks.Body step) {
        return new RunningTask("backup-0", "Backup", STR_RES) {
            @Override
            public void setStage(String stage) {
                super.setStage(stage);
                // The stage is matched by its text from the same StringResource the run uses, so
                // the step runs when the scanning stage is entered, once the snapshots are taken.
                if (stage.equals(STR_RES.getString("backup.stage.scanning"))) {
                    try {
                        step.run(this);
                    } catch (Exception e) {
                        // setStage declares no checked exception, so a failing step is rethrown
                        // unchecked inside the run.
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    static JsonNode await(String id) throws Exception {
        // Only backup and restore tasks are awaited here.
        assertTrue(id.startsWith("backup-") || id.startsWith("restore-"), id);
        // Polls up to 600 times with 50 ms pauses, about 30 seconds, and answers the task once its
        // state is neither WAITING nor RUNNING.
        for (int i = 0; i < 600; i++) {
            JsonNode task = client.get("tasks/" + id);
            if (!task.get("state").asText().matches("WAITING|RUNNING")) {
                return task;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(id + " did not end");
    }

    /**
     * Selects the folder, and with a global name filter excludes the matching items everywhere.
     */
    private static void select(Path folder, String excluded) throws Exception {
        HttpResponse<String> response = client.send("PUT", "selection", selection(folder, excluded));
        // The response body serves as the failure message, so a rejected selection shows why.
        assertEquals(204, response.statusCode(), response.body());
    }

    private static SelectionModel selection(Path folder, String excluded) {
        // Includes the folder in the User layer and turns the editor's result into a
        // SelectionModel, to which the filter is then added.
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        editor.getLayerEditor(Authority.User).includeNode(PATHS.parse(folder.toString()));
        SelectionModel model = SelectionIO.save(editor.build());
        NameFilterTemplate template = new NameFilterTemplate();
        // The ref below finds the template by this id 100, so both must carry the same number.
        template.setRefId(100);
        template.setName("excluded");
        WildcardPattern pattern = new WildcardPattern();
        pattern.getPattern().add(excluded);
        template.setPattern(pattern);
        model.getFilters().add(template);
        ItemNameFilterRef ref = new ItemNameFilterRef();
        ref.setRefId(100);
        // The global part of layer 0 holds the item-name filter, so the pattern applies in every
        // folder of the selection; with none it leaves out only items of that name.
        model.getLayers().get(0).setGlobal(new GlobalSelectionModel());
        model.getLayers().get(0).getGlobal().getItemName().add(ref);
        return model;
    }

    private static Map<String, IndexItemCommonEntry> items(Path backup) throws Exception {
        Map<String, IndexItemCommonEntry> items = new HashMap<>();
        // Reads the index entries in order until readEntry gives null, keeping only the item
        // entries.
        try (IndexSequentialReader reader = new IndexSequentialReader(backup.resolve("index"), PATHS)) {
            for (IndexEntry entry; (entry = reader.readEntry()) != null; ) {
                if (entry instanceof IndexItemCommonEntry) {
                    // Keyed by the item's name alone, so of two items with the same name in
                    // different folders only the last one read is kept.
                    items.put(entry.getPath().getName(), (IndexItemCommonEntry) entry);
                }
            }
        }
        return items;
    }

    private static Map<String, IndexEntryState> states(Map<String, IndexItemCommonEntry> items) {
        Map<String, IndexEntryState> states = new HashMap<>();
        items.forEach((name, item) -> states.put(name, item.getState()));
        return states;
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so a given size yields the same bytes in every run.
        new Random(size).nextBytes(bytes);
        // Half of each block repeats, so that LZ4 has something to compress.
        System.arraycopy(bytes, 0, bytes, size / 2, size / 2);
        return bytes;
    }
}
