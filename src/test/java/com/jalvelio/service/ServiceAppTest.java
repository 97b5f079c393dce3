/*
 * Starts one in-process service for the whole class over a temporary config directory and
 * exercises it over HTTP through ServiceClient. The tests share that one service and directory.
 * One reads the webserver.json the service wrote and one checks the OS info. One writes settings
 * and reads them back both over HTTP and from disk, and one browses the file system.
 */
package com.jalvelio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.web.WebServerAddress;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceAppTest {

    /**
     * Built by the same factory as ServiceClient's mapper, so JSON trees convert the same way.
     */
    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();

    /**
     * Static, so one directory lasts for the whole class and exists before the service starts in
     * start.
     */
    @TempDir
    static Path configDir;

    private static ServiceApp.Running service;
    private static ServiceClient client;

    @BeforeAll
    static void start() throws Exception {
        // Set before start so the service uses this directory; otherwise the files the tests read
        // from configDir would not be there.
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, configDir.toString());
        service = ServiceApp.start();
        client = new ServiceClient(service);
    }

    @AfterAll
    static void stop() throws Exception {
        // The service is closed first, then the property is cleared so later test classes do not
        // pick up this temporary directory.
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
    }

    @Test
    void webServerJsonNamesTheLoopbackPortTheServiceListensOn() throws Exception {
        // Reads the address file the service wrote into its config directory.
        WebServerAddress address = new WebServerAddressPersistence(MAPPER, FileService.INSTANCE,
                () -> configDir.resolve("webserver.json")).read().get();

        assertEquals("127.0.0.1", address.getHost());
        assertEquals(service.getPort(), address.getPort());
        ServiceClient fromFile = new ServiceClient(address.getPort());
        // A client built only from the port in the file reaches the service and gets 200 on
        // info/web.
        assertEquals(200, fromFile.send(HttpRequest.newBuilder(fromFile.uri("info/web"))).statusCode());
    }

    @Test
    void webInfoNamesThisMachinesOs() throws Exception {
        JsonNode os = client.get("info/web").get("os");

        assertEquals(System.getProperty("os.name"), os.get("name").asText());
        // The tree path style follows the path separator: a backslash gives WINDOWS, any other
        // separator UNIX.
        assertEquals(File.separatorChar == '\\' ? "WINDOWS" : "UNIX", os.get("treePathStyle").asText());
    }

    @Test
    void settingsAreWrittenReadBackAndKeptInTheConfigDir() throws Exception {
        // PUT takes a partial map of settings, and 204 means the answer has no body.
        assertEquals(204, put("{\"a.key\":\"1\",\"b.key\":\"2\"}").statusCode());
        // A null value removes b.key and leaves a.key as it was.
        assertEquals(204, put("{\"b.key\":null}").statusCode());

        // The answer holds only a.key, so the removal stuck.
        assertEquals(Map.of("a.key", "1"), MAPPER.convertValue(client.get("settings"), Map.class));
        // A new store over the same directory reads the same map, so the change was written to
        // disk.
        SettingStore fromDisk = new SettingStore(() -> configDir, FileService.INSTANCE, MAPPER);
        assertEquals(Map.of("a.key", "1"), fromDisk.getAll());
    }

    @Test
    void browseListsAFoldersEntriesAndAnswersNotFoundForAMissingFile(@TempDir Path folder) throws Exception {
        Files.createDirectory(folder.resolve("sub"));
        Files.createFile(folder.resolve("a.txt"));

        Set<String> roots = new TreeSet<>();
        // The roots include the root of the temporary folder, for example / on Unix.
        client.get("browse/roots").forEach(root -> roots.add(root.get("id").asText()));
        assertTrue(roots.contains(folder.getRoot().toString()), roots.toString());

        Set<String> entries = new TreeSet<>();
        // The folder's id is its path, URL-encoded because it goes into a query string.
        for (JsonNode entry : client.get("browse/files?id=" + encode(folder))) {
            assertEquals(folder.toString(), entry.get("parentFile").asText());
            // Joins the name and directory flag as name:flag, so one set comparison checks both.
            entries.add(entry.get("systemDisplayName").asText() + ":" + entry.get("directory").asBoolean());
        }
        assertEquals(Set.of("a.txt:false", "sub:true"), entries);

        // send is used rather than get, because get would assert 200 and this request should
        // answer 404.
        HttpResponse<String> missing = client.send(HttpRequest.newBuilder(
                client.uri("browse/file?id=" + encode(folder.resolve("missing")))));
        assertEquals(404, missing.statusCode());
    }

    /**
     * Sends the JSON text exactly as given, including a literal null value.
     */
    private static HttpResponse<String> put(String json) throws Exception {
        return client.send(HttpRequest.newBuilder(client.uri("settings"))
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(json)));
    }

    /**
     * Encodes the separators and other reserved characters of a path for a query value; for
     * example / becomes %2F.
     */
    private static String encode(Path path) {
        return URLEncoder.encode(path.toString(), StandardCharsets.UTF_8);
    }
}
