package com.jalvelio.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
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
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.schema.GlobalSelectionModel;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.WildcardPattern;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.service.ServiceClient;
import com.jalvelio.stubs.oracle.Database;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup and restore runs started through the service's calls, on folders of this machine.
 */
class BackupRunTest {

    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();
    private static final TreePathFactory PATHS = new TreePathFactory(true);
    private static final String ORACLE_HOME_PROPERTY = "com.jalvelio.stubs.oracle.home";

    @TempDir
    static Path dir;

    private static ServiceApp.Running service;
    private static ServiceClient client;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty(ORACLE_HOME_PROPERTY, dir.resolve("oracle").toString());
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, Files.createDirectories(dir.resolve("config")).toString());
        service = ServiceApp.start();
        client = new ServiceClient(service);
    }

    @AfterAll
    static void stop() throws Exception {
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
        System.clearProperty(ORACLE_HOME_PROPERTY);
    }

    @Test
    void aFullBackupThenAnIncrementalOneCarriesTheUnchangedFilesForward() throws Exception {
        Path data = Files.createDirectories(dir.resolve("full/data/sub"));
        Files.writeString(data.resolveSibling("a.txt"), "alpha");
        Files.write(data.resolve("b.bin"), random(100_000));
        Files.writeString(data.resolve("scratch.tmp"), "left out by the global filter");
        Path backups = backupFolder("full");
        select(data.getParent(), "*.tmp");

        String first = backup();
        Files.write(data.resolve("b.bin"), random(10), java.nio.file.StandardOpenOption.APPEND);
        String second = backup();

        assertEquals("FULL", MAPPER.readTree(backups.resolve(first).resolve("metadata.json").toFile()).get("backupMode").asText());
        JsonNode incremental = MAPPER.readTree(backups.resolve(second).resolve("metadata.json").toFile());
        assertEquals("INCREMENTAL", incremental.get("backupMode").asText());
        assertEquals(first, incremental.get("baseBackupDate").asText());
        Map<String, IndexItemCommonEntry> firstItems = items(backups.resolve(first));
        assertEquals(Map.of("a.txt", IndexEntryState.ADDED, "b.bin", IndexEntryState.ADDED), states(firstItems));
        Map<String, IndexItemCommonEntry> secondItems = items(backups.resolve(second));
        assertEquals(Map.of("a.txt", IndexEntryState.UNCHANGED, "b.bin", IndexEntryState.ADDED), states(secondItems));
        assertEquals(firstItems.get("a.txt").getThumbprint(), secondItems.get("a.txt").getThumbprint());
    }

    @Test
    void aRestoreToAnotherFolderReproducesTheFilesOfTheBackup() throws Exception {
        Path data = Files.createDirectories(dir.resolve("restore/data/sub"));
        byte[] big = random(200_000);
        Files.write(data.resolve("big.bin"), big);
        Files.writeString(data.resolveSibling("small.txt"), "small");
        backupFolder("restore");
        select(data.getParent(), "none");
        backup();
        big[150_000]++;
        Files.write(data.resolve("big.bin"), big);
        Files.setLastModifiedTime(data.resolve("big.bin"), FileTime.fromMillis(1_000_000_000_000L));
        String backup = backup();

        Path target = dir.resolve("target");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("location", target.toString());
        parameters.put("backup.path", backup);
        JsonNode restore = client.post("restore", Map.of("selection", selection(data.getParent(), "none"), "parameters", parameters));
        assertEquals("COMPLETED", await(restore.get("id").asText()).get("state").asText());

        Path restored = target.resolve(dir.getRoot().relativize(data));
        assertArrayEquals(big, Files.readAllBytes(restored.resolve("big.bin")));
        assertEquals("small", Files.readString(restored.resolveSibling("small.txt")));
        assertEquals(1_000_000_000_000L, Files.getLastModifiedTime(restored.resolve("big.bin")).toMillis());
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
        RunningTask task = new RunningTask("backup-0", "Backup", new StringResource());
        task.cancel(CancellationSource.USER);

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
        TaskMessenger failing = new TaskMessenger() {
            @Override
            public void started(TaskInvocationType invocationType) {
                throw new IllegalStateException("the event log cannot be read");
            }
        };
        ServiceTasks tasks = new ServiceTasks(new StringResource(), List.of(TaskMessengerFactory.singleton(failing)));

        String id = tasks.start(ServiceTasks.Kind.BACKUP, "Backup", task -> { }).getId();
        for (int i = 0; i < 100 && !tasks.getActive().isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals(TaskStatus.State.FAILED, tasks.get(id).get().getState());
        tasks.close();
    }

    @Test
    void aBackupRunsTheOracleDumpAndTakesItsFilesAndModel() throws Exception {
        Path home = dir.resolve("oracle");
        RmanStandIn.install(home);
        Database.create(home.resolve("oradata"), "BKDB", "sys", "secret", true, List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "TEMP", "USERS"));
        Map<String, Object> database = new HashMap<>(Map.of("username", "sys", "password", "secret", "connectionType", "SID",
                "connectionName", "BKDB", "oracleHome", home.toString(), "outputPath", dir.resolve("dumps").toString()));
        database.put("port", null);
        client.post("oracle-rman/servers/localhost/databases", database);
        Map<String, Object> node = Map.of("entries", List.of(Map.of("type", "node", "path", List.of("localhost", "BKDB"))));
        client.post("oracle-rman/selection/include", node);
        Path backups = backupFolder("oracle");
        assertEquals(204, client.send("PUT", "selection", new SelectionModel()).statusCode());

        String backup = backup();
        client.post("oracle-rman/selection/clear", node);

        assertTrue(items(backups.resolve(backup)).keySet().stream().anyMatch(name -> name.startsWith("BKDB_tspace-USERS_")));
        assertTrue(Files.exists(backups.resolve(backup).resolve("meta/OracleRmanModel.json")));
        try (Stream<Path> pieces = Files.list(dir.resolve("dumps/talrotro/localhost/BKDB"))) {
            assertTrue(pieces.noneMatch(piece -> piece.getFileName().toString().startsWith("BKDB_")));
        }
    }

    /**
     * Backs up to a folder of the test's own, so that its first backup is full.
     */
    static Path backupFolder(String name) throws Exception {
        Path folder = dir.resolve(name + "-backups");
        assertEquals(204, client.send("PUT", "settings", Map.of("backup.folder", folder.toString())).statusCode());
        return folder;
    }

    static String backup() throws Exception {
        JsonNode task = await(client.post("backups", Map.of()).get("id").asText());
        assertEquals("COMPLETED", task.get("state").asText(), task.toString());
        JsonNode backups = client.get("backups");
        return backups.get(backups.size() - 1).get("path").asText();
    }

    static JsonNode await(String id) throws Exception {
        assertTrue(id.startsWith("backup-") || id.startsWith("restore-"), id);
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
        assertEquals(204, response.statusCode(), response.body());
    }

    private static SelectionModel selection(Path folder, String excluded) {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        editor.getLayerEditor(Authority.User).includeNode(PATHS.parse(folder.toString()));
        SelectionModel model = SelectionIO.save(editor.build());
        NameFilterTemplate template = new NameFilterTemplate();
        template.setRefId(100);
        template.setName("excluded");
        WildcardPattern pattern = new WildcardPattern();
        pattern.getPattern().add(excluded);
        template.setPattern(pattern);
        model.getFilters().add(template);
        ItemNameFilterRef ref = new ItemNameFilterRef();
        ref.setRefId(100);
        model.getLayers().get(0).setGlobal(new GlobalSelectionModel());
        model.getLayers().get(0).getGlobal().getItemName().add(ref);
        return model;
    }

    private static Map<String, IndexItemCommonEntry> items(Path backup) throws Exception {
        Map<String, IndexItemCommonEntry> items = new HashMap<>();
        try (IndexSequentialReader reader = new IndexSequentialReader(backup.resolve("index"), PATHS)) {
            for (IndexEntry entry; (entry = reader.readEntry()) != null; ) {
                if (entry instanceof IndexItemCommonEntry) {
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
        new Random(size).nextBytes(bytes);
        // Half of each block repeats, so that LZ4 has something to compress.
        System.arraycopy(bytes, 0, bytes, size / 2, size / 2);
        return bytes;
    }
}
