/*
 * Checks the Capita feature service end to end against the SIMS install laid out under WINDOWS and
 * a SqlServerDriver instance holding the SIMS, FMS and Staff databases. The context is built once
 * for the whole class in a fixed order: the driver's data property is set, the instance is
 * created, the account context is prepared over a config directory, KeyringConfig and OnWindows
 * are registered, and only then is the context refreshed. Before each test, the saved model is
 * removed and the install path is set again, so every test starts from the modules found on disk
 * alone. The private helpers build server and module models and wrap the service's save,
 * connection-check and database-listing calls.
 */
package com.jalvelio.capita.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.capita.CapitaConfig;
import com.jalvelio.capita.CapitaDuplicateServerNameException;
import com.jalvelio.capita.CapitaReportModel;
import com.jalvelio.capita.CapitaWhitespacePasswordException;
import com.jalvelio.capita.handlers.CapitaInvalidLicenceException;
import com.jalvelio.capita.handlers.SIMSIniParser;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.request.Response;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.capita.CapitaDatabaseRequestServerModel;
import com.jalvelio.dto.capita.CapitaDirectoryId;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaTask;
import com.jalvelio.dto.capita.CapitaUserDatabaseModel;
import com.jalvelio.dto.capita.CapitaUserDirectoryModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;
import com.jalvelio.dto.capita.CapitaVerifyServerModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.keyring.KeyringConfig;
import com.jalvelio.service.account.AccountTestContext;
import com.jalvelio.stubs.sqlserver.SqlServerDriver;
import com.talrotro.meta.MetaDataUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.context.Context;

/**
 * The Capita feature as CapitaConfig builds it on Windows, with the account service (no licence)
 * and the keyring, on the stand-in SIMS install (stubs/capita) and SQL Server.
 */
class CapitaFeatureServiceTest {

    private static final Path WINDOWS = Paths.get("stubs/capita/Windows").toAbsolutePath();
    /**
     * The sibling of WINDOWS, which is where the SIMS.ini entry ../Program Files/SIMS/SIMS .net
     * points when read from WINDOWS. The report and the saved directory entry are compared against
     * its string.
     */
    private static final Path DOT_NET = WINDOWS.resolveSibling("Program Files/SIMS/SIMS .net");
    /**
     * The instance name in host\instance form. It is the same name the driver instance is created
     * under and the one SIMS.ini gives, so the server found on disk can log in to that instance.
     */
    private static final String SERVER = "SIMSSERVER\\SIMS";

    /**
     * Static, so one temporary directory serves every test in the class. It holds the driver data
     * under sqlserver and the feature's files under config.
     */
    @TempDir
    static Path dir;
    private static Path config;
    private static AnnotationConfigApplicationContext context;
    /**
     * Created by the bean factory rather than taken from the context, so its dependencies are
     * injected without it being registered as a bean.
     */
    private static CapitaFeatureService service;

    /**
     * CapitaConfig without its Windows condition, with the service's beans it takes.
     */
    @Configuration
    static class OnWindows extends CapitaConfig {
        @Bean
        TreePathFactory treePathFactory() {
            return new TreePathFactory(false);
        }

        @Bean
        MetaDataUtils metaDataUtils(FileService fileService, StringResource strRes, ConfigPath configPath) {
            return new MetaDataUtils(fileService, strRes, configPath);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Names the same sqlserver directory that createInstance fills below. It is set before the
        // context exists.
        System.setProperty("com.jalvelio.stubs.sqlserver.data", dir.resolve("sqlserver").toString());
        // The instance accepts the login sa/secret. The database-listing test expects exactly
        // these three names, sorted.
        SqlServerDriver.createInstance(dir.resolve("sqlserver"), SERVER, "sa", "secret", List.of("SIMS", "FMS", "Staff"));
        config = Files.createDirectories(dir.resolve("config"));
        context = AccountTestContext.prepare(config, Map.of(), new ArrayList<>());
        // Registration must come after prepare and before refresh, because refresh is what creates
        // the registered beans.
        context.register(KeyringConfig.class, OnWindows.class);
        context.refresh();
        service = context.getAutowireCapableBeanFactory().createBean(CapitaFeatureService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @BeforeEach
    void installAt() throws Exception {
        // Drops any model an earlier test saved, since the service and config directory are
        // shared. setPath then reads the install again.
        service.removeModel();
        service.setPath(WINDOWS.toString());
    }

    @Test
    void theIniParserKeepsTheKeysOfTheLastFileLoaded() throws Exception {
        // One parser loads two files in turn. The asserts after the second load show that keys
        // from the first file do not survive it.
        SIMSIniParser parser = new SIMSIniParser();
        parser.load(WINDOWS.resolve("SIMS.ini").toFile());
        assertEquals(Optional.of(SERVER), parser.getServerName());
        assertEquals(Optional.of("SIMS"), parser.getDatabaseName());
        assertEquals(Optional.of("../Program Files/SIMS/SIMS .net"), parser.getSIMS_DotNetDirectory());

        parser.load(DOT_NET.resolve("connect.ini").toFile());
        assertEquals(Optional.of("../FMS"), parser.getFMS_ConnectDirectory());
        // connect.ini gives no server name, so the name read from SIMS.ini is gone rather than
        // kept.
        assertEquals(Optional.empty(), parser.getServerName());
    }

    @Test
    void installedModulesAreFoundAndOnlyEnabledOnesAreShownUnlicensed() {
        // Before any save, the account is unlicensed, the base model holds the SIMS and FMS
        // modules found on disk, and nothing is set for transfer.
        CapitaModel found = service.getTransferModules().orElseThrow();
        assertFalse(found.isLicensed());
        assertEquals(Set.of(CapitaModule.SIMS, CapitaModule.FMS), found.getBase().keySet());
        assertEquals("FMS", found.getBase().get(CapitaModule.FMS).getServers().iterator().next().getDatabases().get(0).getName());
        assertTrue(found.getTransfer().isEmpty());

        // Saves the found SIMS server by its id with no name of its own. After this, only SIMS
        // appears in the transfer map.
        save(server(simsServerId(), null, "secret", "SIMS"));
        CapitaModel model = service.getTransferModules().orElseThrow();
        assertEquals(Set.of(CapitaModule.SIMS), model.getTransfer().keySet());
        CapitaUserServerModel shown = model.getTransfer().get(CapitaModule.SIMS).getUser().getServers().iterator().next();
        // The model handed back hides the password, even though "secret" was saved.
        assertNull(shown.getCredentials().getPassword());
        // With no licence on the account, asking for the validated model throws instead of
        // returning it.
        assertThrows(CapitaInvalidLicenceException.class, () -> service.getValidatedModel(IssueHandler.empty(), Instant.now()));
    }

    @Test
    void savedServersAreCheckedWithTheirStoredPasswords() throws Exception {
        UUID simsId = simsServerId();
        UUID otherId = UUID.randomUUID();
        // A dump location that does not exist fails DUMP_LOCATION_VALIDATION. WRITE_JSON is then
        // absent, so nothing is written after a failed validation.
        Map<CapitaTask, Response> refused = service.setModule(CapitaModule.SIMS,
                module(server(simsId, null, "secret", "SIMS"), dir.resolve("missing").toString()));
        assertInstanceOf(Response.Failure.class, refused.get(CapitaTask.DUMP_LOCATION_VALIDATION));
        assertFalse(refused.containsKey(CapitaTask.WRITE_JSON));

        save(server(simsId, null, "secret", "SIMS"), server(otherId, "OTHERHOST\\SQL", "other", "Old"));
        // The saved password does not appear as plain text in CapitaModel.json.
        assertFalse(Files.readString(config.resolve("CapitaModel.json")).contains("secret"));

        // A null password makes the check use the password stored for that server id. Here that is
        // "secret", so the login succeeds.
        assertInstanceOf(Response.Success.class, check(simsId, SERVER, null).get(CapitaTask.SQL_CONNECTION));
        // OTHERHOST is not an instance the driver created, so the failure message names the host.
        assertTrue(check(otherId, "OTHERHOST\\SQL", null).get(CapitaTask.SQL_CONNECTION).getMessage().contains("OTHERHOST"));
        assertTrue(check(simsId, SERVER, "wrong").get(CapitaTask.SQL_CONNECTION).getMessage().contains("Login failed"));
        // A password with a trailing space is refused by an exception rather than by a failed
        // response.
        assertThrows(CapitaWhitespacePasswordException.class, () -> check(simsId, SERVER, "secret "));

        // The reachable server lists all three databases, each online. For the unreachable server,
        // the saved database Old, which was saved as online, comes back marked offline.
        assertEquals(List.of("FMS:false", "SIMS:false", "Staff:false"), databases(simsId, SERVER));
        assertEquals(List.of("Old:true"), databases(otherId, "OTHERHOST\\SQL"));
    }

    @Test
    void aServerOfTheSameNameIsRefused() {
        save(server(simsServerId(), null, "secret", "SIMS"));
        // Same name as the saved server, differing only in case and under a new id, yet still
        // refused. The message repeats the name as it was given.
        CapitaDuplicateServerNameException refused = assertThrows(CapitaDuplicateServerNameException.class,
                () -> check(UUID.randomUUID(), "simsserver\\sims", "secret"));
        assertEquals("simsserver\\sims already configured", refused.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    void theModelIsBackedUpAndRestoredAsMetadata() throws Exception {
        save(server(simsServerId(), null, "secret", "SIMS"));
        assertTrue(service.isEnabled(null));
        // The model's backup consists of the single file CapitaModel.json.
        List<MetaDataItem> items = service.metaData(CancellationToken.DISABLED);
        assertEquals(List.of("CapitaModel.json"), items.stream().map(item -> item.getPath().getName()).collect(Collectors.toList()));
        byte[] saved = Files.readAllBytes(config.resolve("CapitaModel.json"));

        service.removeModel();
        assertFalse(service.isEnabled(null));
        // Restoring the backed-up bytes writes the file back byte for byte and enables the feature
        // again.
        service.restoreMetaData(Map.of(items.get(0).getPath(), items.get(0).getContent()));
        assertTrue(Arrays.equals(saved, Files.readAllBytes(config.resolve("CapitaModel.json"))));
        assertTrue(service.isEnabled(null));

        Context report = new Context();
        // The level/text callback discards everything. The report variables sims and simsDirectory
        // are read from the saved model.
        service.append(report, config, (level, text) -> { }, false, null, null);
        CapitaReportModel sims = ((List<CapitaReportModel>) report.getVariable("sims")).get(0);
        assertEquals(SERVER + " [SIMS]", sims.getServerName() + " " + sims.getDatabaseNames());
        assertEquals(Map.of("SIMS .net directory", DOT_NET.toString()), report.getVariable("simsDirectory"));

        // A truncated JSON file makes the next setPath report READ_JSON as a failure.
        Files.writeString(config.resolve("CapitaModel.json"), "{");
        assertInstanceOf(Response.Failure.class, service.setPath(WINDOWS.toString()).get(CapitaTask.READ_JSON));
    }

    /**
     * The id of the first SIMS server found on disk. Saving under this id ties the saved server to
     * the found one.
     */
    private static UUID simsServerId() {
        return service.getTransferModules().orElseThrow().getBase().get(CapitaModule.SIMS).getServers().iterator().next().getId();
    }

    /**
     * Always logs in as sa, uses the temp directory as dump location, and holds one database saved
     * as online under a new id.
     */
    private static CapitaUserServerModel server(UUID id, String name, String password, String database) {
        return new CapitaUserServerModel(id, name, new CredentialsModel("sa", password), dir.toString(),
                List.of(new CapitaUserDatabaseModel(UUID.randomUUID(), database, false)));
    }

    /**
     * Copies the server with another dump path. A null name is kept as null through the Optional.
     * No directory entries are set.
     */
    private static CapitaUserModuleModel module(CapitaUserServerModel server, String dumpPath) {
        CapitaUserServerModel withDump = new CapitaUserServerModel(server.getId(), server.getServer().orElse(null),
                server.getCredentials(), dumpPath, server.getDatabases());
        return CapitaUserModuleModel.builder().servers(List.of(withDump)).build();
    }

    /**
     * Every save also sets the SIMS .net directory, enabled, to DOT_NET, and asserts that the JSON
     * write succeeded.
     */
    private static void save(CapitaUserServerModel... servers) {
        CapitaUserModuleModel module = CapitaUserModuleModel.builder().servers(List.of(servers))
                .directories(Map.of(CapitaDirectoryId.SIMS_DOT_NET, new CapitaUserDirectoryModel(true, DOT_NET.toString())))
                .build();
        assertInstanceOf(Response.Success.class, service.setModule(CapitaModule.SIMS, module).get(CapitaTask.WRITE_JSON));
    }

    private static Map<CapitaTask, Response> check(UUID id, String server, String password) {
        return service.checkServerConnection(new CapitaVerifyServerModel(id, CapitaModule.SIMS, server, "sa", password, null));
    }

    @SuppressWarnings("unchecked")
    private static List<String> databases(UUID id, String server) {
        // Assumes the listing succeeded: a Failure response would fail the cast to
        // Response.Success.
        Response listed = service.getDatabases(new CapitaDatabaseRequestServerModel(id, CapitaModule.SIMS, server, "sa", null))
                .get(CapitaTask.DATABASE_RETRIEVAL);
        return ((List<CapitaUserDatabaseModel>) ((Response.Success) listed).getPayload()).stream()
                .map(database -> database.getName() + ":" + database.isOffline()).collect(Collectors.toList());
    }
}
