/*
 * Starts the whole ServiceApp once, with a config folder and an Oracle home under a temporary
 * folder where RmanStandIn is installed, and drives it through ServiceClient on the oracle-rman
 * REST paths. Each test creates its own database under home/oradata with a distinct name, so all
 * tests share one service and one stored model but not data. The two system properties have to be
 * set before ServiceApp.start(). Helpers build request bodies and selection entries, read the
 * selection model back, and call the service's dump directly.
 */
package com.jalvelio.orarman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.backup.BackupDate;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dump.Dump;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexNodeCommonEntry;
import com.jalvelio.orarman.interop.OracleInterop;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.service.ServiceClient;
import com.jalvelio.selection.schema.SelectionItemRuleType;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.stubs.oracle.Database;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/**
 * The Oracle RMAN service through its controller, on the stand-ins: Oracle databases made by
 * stubs/java's Database in an Oracle home whose bin/rman runs stubs/oracle/bin/rman.
 */
class OracleRmanServiceTest {

    /**
     * Used to build every request body and to parse the bodies the service returns.
     */
    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();
    /**
     * Set to the Oracle home in start() before the service starts, and cleared in stop().
     */
    private static final String HOME_PROPERTY = "com.jalvelio.stubs.oracle.home";
    /**
     * Every database is created with these five; the service reports four, leaving out TEMP, as
     * tests 2 and 3 expect.
     */
    private static final List<String> TABLESPACES = List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "TEMP", "USERS");

    /**
     * Not a JUnit temporary folder: empty folders of stand-in databases have been seen to come
     * back while JUnit removed it, failing the run, so it is removed as far as it can be.
     */
    private static Path dir;

    /**
     * RmanStandIn is installed here, and every test database is created under its oradata folder.
     */
    private static Path home;
    private static ServiceApp.Running service;
    private static ServiceClient client;

    /**
     * The order matters: the RmanStandIn goes into the home, both properties are set, and only
     * then does ServiceApp.start() run, so the service sees the home and the config folder from
     * the start.
     */
    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("orarman");
        home = Files.createDirectories(dir.resolve("oracle"));
        RmanStandIn.install(home);
        System.setProperty(HOME_PROPERTY, home.toString());
        // The config folder is where the tests later read credentials.json and
        // OracleRmanModel.json.
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, Files.createDirectories(dir.resolve("config")).toString());
        service = ServiceApp.start();
        client = new ServiceClient(service);
    }

    /**
     * The service is closed before the folder is deleted, so nothing writes into it during
     * removal. FileSystemUtils.deleteRecursively returns false instead of throwing when something
     * is left behind.
     */
    @AfterAll
    static void stop() throws Exception {
        service.close();
        FileSystemUtils.deleteRecursively(dir.toFile());
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
        System.clearProperty(HOME_PROPERTY);
    }

    /**
     * Configured servers include localhost. The first discovered database is named after
     * OracleInterop's SID, or "XE" when that is empty, with user sys.
     */
    @Test
    void serversAreTheConfiguredAndTheDiscoveredOnes() throws Exception {
        JsonNode servers = client.get("oracle-rman/servers");

        assertTrue(hosts(servers.get("configuredServers")).contains("localhost"));
        JsonNode discovered = servers.get("discoveredServers").get(0);
        assertEquals("localhost", discovered.get("host").asText());
        String sid = OracleInterop.findOracleSid();
        assertEquals(sid.isEmpty() ? "XE" : sid, discovered.get("databases").get(0).get("connectionName").asText());
        assertEquals("sys", discovered.get("databases").get(0).get("username").asText());
    }

    /**
     * Adding is refused with 400 for a missing password, a wrong password or a database that does
     * not exist. It succeeds once and then gives 409 for the same name. The added database then
     * appears in the configured list.
     */
    @Test
    void addingADatabaseNeedsItsPasswordAndTheLiveDatabase() throws Exception {
        Database.create(home.resolve("oradata"), "ADDDB", "sys", "secret", true, TABLESPACES);

        // database(..., null) writes a JSON null for the password, not an empty string.
        assertEquals(400, client.send("POST", "oracle-rman/servers/localhost/databases", database("ADDDB", null)).statusCode());
        assertEquals(400, client.send("POST", "oracle-rman/servers/localhost/databases", database("ADDDB", "wrong")).statusCode());
        assertEquals(400, client.send("POST", "oracle-rman/servers/localhost/databases", database("NODB", "secret")).statusCode());

        JsonNode added = add("ADDDB");
        assertEquals("ADDDB", added.get("name").asText());
        assertTrue(added.get("error").isNull());
        assertEquals(List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "USERS"), names(added.get("tableSpaces")));
        assertEquals(409, client.send("POST", "oracle-rman/servers/localhost/databases", database("ADDDB", "secret")).statusCode());
        JsonNode configured = client.get("oracle-rman/servers").get("configuredServers").get(0).get("databases");
        assertTrue(configured.findValuesAsText("connectionName").contains("ADDDB"));
    }

    /**
     * A listing never returns the password. After the database's sys password is changed behind
     * the service's back, the entry reports "OFFLINE" but still lists four tablespaces.
     */
    @Test
    void listedDatabasesShowTheirTablespacesOrWhyTheyCantBeReached() throws Exception {
        Database.create(home.resolve("oradata"), "LISTDB", "sys", "secret", true, TABLESPACES);
        add("LISTDB");

        JsonNode listed = byName(client.get("oracle-rman/servers/localhost/databases").get("databases"), "LISTDB");
        assertEquals("sys", listed.get("username").asText());
        assertTrue(listed.get("password").isNull());
        assertEquals(List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "USERS"), names(listed.get("tableSpaces")));
        assertEquals("ONLINE", listed.get("tableSpaces").get(0).get("status").asText());

        // Connects as "sys as sysdba" with the original password to change it, so the service's
        // stored password no longer matches.
        try (Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:LISTDB", "sys as sysdba", "secret");
             Statement statement = connection.createStatement()) {
            statement.execute("alter user sys set password 'changed'");
        }
        JsonNode offline = byName(client.get("oracle-rman/servers/localhost/databases").get("databases"), "LISTDB");
        assertEquals("OFFLINE", offline.get("error").asText());
        assertEquals(4, offline.get("tableSpaces").size());
    }

    /**
     * A PUT with a null password keeps the stored one, which is why the listing shows no error
     * after the edit. An unknown database or host gives 404.
     */
    @Test
    void editingKeepsTheStoredPasswordAndRefusesAnUnknownDatabase() throws Exception {
        Database.create(home.resolve("oradata"), "EDITDB", "sys", "secret", true, TABLESPACES);
        add("EDITDB");

        ObjectNode edit = database("EDITDB", null);
        edit.put("outputPath", dir.resolve("elsewhere").toString());
        edit.put("connectionType", "SERVICE_NAME");
        HttpResponse<String> edited = client.send("PUT", "oracle-rman/servers/localhost/databases/EDITDB", edit);
        assertEquals(200, edited.statusCode(), edited.body());
        assertEquals(dir.resolve("elsewhere").toString(), MAPPER.readTree(edited.body()).get("outputPath").asText());
        JsonNode listed = byName(client.get("oracle-rman/servers/localhost/databases").get("databases"), "EDITDB");
        assertEquals("SERVICE_NAME", listed.get("connectionType").asText());
        assertTrue(listed.get("error").isNull());

        assertEquals(404, client.send("PUT", "oracle-rman/servers/localhost/databases/NODB", edit).statusCode());
        assertEquals(404, client.send("PUT", "oracle-rman/servers/nohost/databases/EDITDB", edit).statusCode());
    }

    /**
     * SELDB is never created; it exists only in the selection. Including a node plus an item
     * yields exactly one error, of type "item". Excluding SYSAUX leaves USERS Yes, SYSAUX No and
     * SELDB Partial. A clear then turns USERS to No, and invert with no entries gives 404.
     */
    @Test
    void includedAndExcludedTablespacesAreReadBackInTheSelection() throws Exception {
        JsonNode result = client.post("oracle-rman/selection/include", Map.of("entries", List.of(node("SELDB"), item("SELDB", "USERS"))));
        assertEquals(List.of("item"), result.get("errors").findValuesAsText("type"));
        assertEquals(0, client.post("oracle-rman/selection/exclude", Map.of("entries", List.of(node("SELDB", "SYSAUX")))).get("errors").size());

        BasicSelectionModel selection = selection();
        assertEquals(InclusionResult.Yes, selection.isIncluded(new SelectionNode(path("SELDB", "USERS"))));
        assertEquals(InclusionResult.No, selection.isIncluded(new SelectionNode(path("SELDB", "SYSAUX"))));
        assertEquals(InclusionResult.Partial, selection.isIncluded(new SelectionNode(path("SELDB"))));

        client.post("oracle-rman/selection/clear", Map.of("entries", List.of(node("SELDB"))));
        assertEquals(InclusionResult.No, selection().isIncluded(new SelectionNode(path("SELDB", "USERS"))));
        assertEquals(404, client.send("POST", "oracle-rman/selection/invert", MAPPER.valueToTree(Map.of("entries", List.of()))).statusCode());
    }

    /**
     * Forgetting removes the database from the listing, shortens credentials.json and drops its
     * selection.
     */
    @Test
    void forgettingADatabaseRemovesItItsCredentialsAndItsSelection() throws Exception {
        Database.create(home.resolve("oradata"), "FORGETDB", "sys", "secret", true, TABLESPACES);
        add("FORGETDB");
        client.post("oracle-rman/selection/include", Map.of("entries", List.of(node("FORGETDB"))));
        // Read before forget so the file's length afterwards can be compared with it.
        String credentials = Files.readString(dir.resolve("config/credentials.json"));

        assertEquals(0, client.post("oracle-rman/mutation/forget", Map.of("entries", List.of(node("FORGETDB")))).get("errors").size());

        assertTrue(client.get("oracle-rman/servers/localhost/databases").get("databases").findValuesAsText("name").stream()
                .noneMatch("FORGETDB"::equals));
        assertTrue(Files.readString(dir.resolve("config/credentials.json")).length() < credentials.length());
        assertEquals(InclusionResult.No, selection().isIncluded(new SelectionNode(path("FORGETDB"))));
    }

    /**
     * With DUMPDB included and SYSAUX excluded, the dump writes one piece each for SYSTEM,
     * UNDOTBS1, USERS, the control file and the spfile, plus the generated script and rman's
     * output. The script must not contain the password, and no issues may be raised. The
     * customizers and close() are then checked, and the selection is cleared so later dumps skip
     * DUMPDB.
     */
    @Test
    void aDumpWritesThePiecesOfTheSelectionRenamesThemInTheIndexAndCloseCleansThemUp() throws Exception {
        Database.create(home.resolve("oradata"), "DUMPDB", "sys", "secret", true, TABLESPACES);
        add("DUMPDB");
        client.post("oracle-rman/selection/include", Map.of("entries", List.of(node("DUMPDB"))));
        client.post("oracle-rman/selection/exclude", Map.of("entries", List.of(node("DUMPDB", "SYSAUX"))));
        // The output path given by database() ("out"), followed by talrotro, the host and the
        // database name.
        Path dumpDir = dir.resolve("out/talrotro/localhost/DUMPDB");

        Set<MetaDataItem> metaData = new HashSet<>();
        List<Issue> issues = new ArrayList<>();
        Dump dump = dump(issues, metaData);

        Set<String> pieces = files(dumpDir);
        assertTrue(pieces.containsAll(Set.of("talrotro-generated.rman", "rman.out", "rman.err")), pieces.toString());
        // Each piece's kind is its name cut at the last '_', so "DUMPDB_tspace-USERS_<suffix>"
        // gives "DUMPDB_tspace-USERS".
        Set<String> kinds = pieces.stream().filter(name -> name.startsWith("DUMPDB_"))
                .map(name -> name.substring(0, name.lastIndexOf('_'))).collect(Collectors.toSet());
        assertEquals(Set.of("DUMPDB_tspace-SYSTEM", "DUMPDB_tspace-UNDOTBS1", "DUMPDB_tspace-USERS",
                "DUMPDB_controlfile", "DUMPDB_spfile"), kinds);
        String users = pieces.stream().filter(name -> name.startsWith("DUMPDB_tspace-USERS_")).findFirst().get();
        assertTrue(Files.readString(dumpDir.resolve(users)).startsWith("DUMPDB USERS datafile"));
        assertFalse(Files.readString(dumpDir.resolve("talrotro-generated.rman")).contains("secret"));
        assertTrue(issues.isEmpty(), issues.toString());
        assertTrue(metaData.stream().anyMatch(item -> item.getPath().getName().equals("OracleRmanModel.json")));

        TreePathFactory paths = service.getBean(TreePathFactory.class);
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        dump.getFileSelectionModelCustomizer().apply(editor);
        // The file selection customizer must include the USERS piece by its exact path in the
        // PrimaryFeature layer.
        assertEquals(SelectionItemRuleType.INCLUSION, editor.build().getLayer(Authority.PrimaryFeature).getItemRules()
                .get(paths.parse(dumpDir.resolve(users).toString())));

        // A USERS piece name with a different suffix; the index rewrite must map it onto the piece
        // just written.
        TreePath previous = paths.parse(dumpDir.resolve("DUMPDB_tspace-USERS_0000beef").toString());
        IndexEntry renamed = dump.getIndexCustomizer().createRewriteFunction(null).get().apply(new IndexNodeCommonEntry(previous, 0, 0, 0, ExtraMap.EMPTY));
        assertEquals(users, renamed.getPath().getName());

        // close() must delete every DUMPDB_ piece, and rmanTest afterwards must no longer mention
        // the USERS piece.
        dump.close();
        assertEquals(Set.of(), files(dumpDir).stream().filter(name -> name.startsWith("DUMPDB_")).collect(Collectors.toSet()));
        JsonNode summary = MAPPER.valueToTree(service.getBean(OracleRmanService.class).rmanTest("localhost", "DUMPDB"));
        assertFalse(summary.toString().contains("DUMPDB_tspace-USERS"), summary.toString());
        client.post("oracle-rman/selection/clear", Map.of("entries", List.of(node("DUMPDB"))));
    }

    /**
     * A database created without archivelog mode is still added, but with
     * ARCHIVE_LOG_MODE_REQUIRED as its error. Dumping it then records the archive-mode error issue
     * and creates no output folder.
     */
    @Test
    void aDatabaseNotInArchivelogModeIsFlaggedAndItsDumpRefused() throws Exception {
        Database.create(home.resolve("oradata"), "NOARCHDB", "sys", "secret", false, TABLESPACES);

        assertEquals("ARCHIVE_LOG_MODE_REQUIRED", add("NOARCHDB").get("error").asText());
        client.post("oracle-rman/selection/include", Map.of("entries", List.of(node("NOARCHDB", "USERS"))));
        List<Issue> issues = new ArrayList<>();
        dump(issues, new HashSet<>());

        assertTrue(issues.contains(Issue.error("orarman.dumper.db.0.archive.mode", "NOARCHDB")), issues.toString());
        assertFalse(Files.exists(dir.resolve("out/talrotro/localhost/NOARCHDB")));
        client.post("oracle-rman/selection/clear", Map.of("entries", List.of(node("NOARCHDB"))));
    }

    /**
     * The count is taken before netConnectionTest and compared after it; the helper's own
     * connection appears in both counts, so any difference comes from a session left open.
     */
    @Test
    void theNetworkTestLeavesNoSessionOpen() throws Exception {
        Database.create(home.resolve("oradata"), "IDLEDB", "sys", "secret", true, TABLESPACES);
        add("IDLEDB");
        int sessions = sessions("IDLEDB");

        String banner = service.getBean(OracleRmanService.class).netConnectionTest("localhost", "IDLEDB");
        assertTrue(banner.startsWith("Oracle Database"), banner);
        assertEquals(sessions, sessions("IDLEDB"));
    }

    /**
     * SKIPDB is added but nothing in it is selected; the dump of the whole selection must open no
     * lasting session on it.
     */
    @Test
    void aDumpWithNothingSelectedOnADatabaseLeavesNoSessionOpen() throws Exception {
        Database.create(home.resolve("oradata"), "SKIPDB", "sys", "secret", true, TABLESPACES);
        add("SKIPDB");
        int sessions = sessions("SKIPDB");

        dump(new ArrayList<>(), new HashSet<>());
        assertEquals(sessions, sessions("SKIPDB"));
    }

    /**
     * Cutting the model file's last byte makes it unreadable. An include then returns one error
     * and must leave the file at its truncated size, not rewrite it. The finally block restores
     * the saved bytes so later tests read a valid model.
     */
    @Test
    void aChangeLeavesAnUnreadableSettingsFileAsItIs() throws Exception {
        Database.create(home.resolve("oradata"), "KEEPDB", "sys", "secret", true, TABLESPACES);
        add("KEEPDB");
        Path model = dir.resolve("config/OracleRmanModel.json");
        byte[] saved = Files.readAllBytes(model);
        Files.write(model, Arrays.copyOf(saved, saved.length - 1));
        try {
            assertEquals(1, client.post("oracle-rman/selection/include", Map.of("entries", List.of(node("KEEPDB")))).get("errors").size());
            assertEquals(saved.length - 1, Files.size(model));
        } finally {
            Files.write(model, saved);
        }
    }

    /**
     * The sessions open on the stand-in database, this one's included.
     */
    private static int sessions(String database) throws Exception {
        // Counts every row of information_schema.sessions, including this helper's own connection.
        try (Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + database, "sys", "secret");
             Statement statement = connection.createStatement();
             ResultSet count = statement.executeQuery("select count(*) from information_schema.sessions")) {
            count.next();
            return count.getInt(1);
        }
    }

    /**
     * Calls the service bean directly with nulls, an empty Optional and an empty map. Issues are
     * collected through issues::add, cancellation is disabled, and the backup date is now.
     */
    private static Dump dump(List<Issue> issues, Set<MetaDataItem> metaData) {
        return service.getBean(OracleRmanService.class).dump(new StringResource(), null, null,
                CancellationToken.DISABLED, null, issues::add, metaData, new BackupDate(Instant.now()),
                Optional.empty(), Map.of(), null);
    }

    /**
     * Returns the body of the add response, whose name, error and tableSpaces the tests read.
     */
    private static JsonNode add(String name) throws Exception {
        return client.post("oracle-rman/servers/localhost/databases", database(name, "secret"));
    }

    /**
     * Always user sys, a SID connection, this test's Oracle home, output under dir/out and a null
     * port; a null password becomes JSON null.
     */
    private static ObjectNode database(String name, String password) {
        return MAPPER.createObjectNode()
                .put("username", "sys")
                .put("password", password)
                .put("connectionType", "SID")
                .put("connectionName", name)
                .put("oracleHome", home.toString())
                .put("outputPath", dir.resolve("out").toString())
                .putNull("port");
    }

    /**
     * Loads the selectionModel field of the stored model into a fresh editor from the factory's
     * root path. The build reflects the service's state at the moment of the call.
     */
    private static BasicSelectionModel selection() throws Exception {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        SelectionIO.load(MAPPER.treeToValue(client.get("oracle-rman/model").get("selectionModel"), SelectionModel.class),
                service.getBean(TreePathFactory.class).create(), editor);
        return editor.build();
    }

    /**
     * Prefixes the host "localhost", so path("SELDB", "USERS") is localhost → SELDB → USERS.
     */
    private static TreePath path(String... names) {
        return service.getBean(TreePathFactory.class).create(Stream.concat(Stream.of("localhost"), Stream.of(names)).toArray(String[]::new));
    }

    /**
     * A selection entry of type "node", with its path as a string array.
     */
    private static Map<String, Object> node(String... names) {
        return Map.of("type", "node", "path", path(names).toStringArray());
    }

    /**
     * The same shape as node(), but of type "item".
     */
    private static Map<String, Object> item(String... names) {
        return Map.of("type", "item", "path", path(names).toStringArray());
    }

    /**
     * A sorted TreeSet of file names; Files.list throws if the folder does not exist, and the try
     * closes the stream.
     */
    private static Set<String> files(Path folder) throws Exception {
        try (Stream<Path> list = Files.list(folder)) {
            return list.map(file -> file.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * findValuesAsText gathers every "name" field under the node, in document order, which the
     * list comparisons depend on.
     */
    private static List<String> names(JsonNode tableSpaces) {
        return tableSpaces.findValuesAsText("name");
    }

    private static Set<String> hosts(JsonNode servers) {
        return new HashSet<>(servers.findValuesAsText("host"));
    }

    /**
     * Linear search by name; a missing name fails the test with an AssertionError showing the
     * whole list.
     */
    private static JsonNode byName(JsonNode databases, String name) {
        for (JsonNode database : databases) {
            if (database.get("name").asText().equals(name)) {
                return database;
            }
        }
        throw new AssertionError(name + " not in " + databases);
    }
}
