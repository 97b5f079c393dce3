/*
 * Each test sets the config-dir property, starts the service where needed, and builds the UI
 * context with UiApp.createContext, with no argument or with a service URL. It then checks the
 * beans that context wires: path style, settings, REST end point and file chooser. stop closes
 * only what was created, because one test never gets a context and another never starts the
 * service. The last test skips the service and uses a JDK HttpServer that answers with an empty
 * body.
 */
package com.jalvelio.ui.app;

import static com.jalvelio.ui.SwingTestSupport.await;
import static com.jalvelio.ui.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.browse.FileDesc;
import com.jalvelio.common.treepath.TreePathStyle;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.filechooser.ProxyFileSystemView;
import com.jalvelio.ui.main.MainWindow;
import com.jalvelio.ui.model.RemoteServiceModel;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.UiDefaultIncludeOracleSetting;
import com.jalvelio.ui.settings.UiSettings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * The UI started as UiApp starts it, against a service started in the test; runs under Xvfb.
 */
class UiAppTest {

    @TempDir
    Path configDir;

    private ServiceApp.Running service;
    private AnnotationConfigApplicationContext ui;

    private void startService() throws Exception {
        System.setProperty("com.jalvelio.config.dir", configDir.toString());
        service = ServiceApp.start();
    }

    @AfterEach
    void stop() throws Exception {
        // ui stays null when createContext throws, as in doesNotStartWithoutARunningService.
        if (ui != null) {
            ui.close();
        }
        if (service != null) {
            service.close();
        }
        System.clearProperty("com.jalvelio.config.dir");
    }

    @Test
    void startsAgainstTheServiceTakesItsPathStyleAndShowsTheMainWindow() throws Exception {
        startService();
        ui = UiApp.createContext(null);

        // The style is taken from the service's reported OS; on this test host the service reports
        // UNIX, and the UI's TreePathStyle bean must equal it.
        TreePathStyle serviceStyle = ui.getBean(RemoteServiceModel.class).getWebInfo().getOs().getTreePathStyle();
        assertEquals(TreePathStyle.UNIX, serviceStyle);
        assertEquals(serviceStyle, ui.getBean(TreePathStyle.class));
        TreePathFactory paths = ui.getBean(TreePathFactory.class);
        // Under this factory, "Data" and "data" are different paths.
        assertFalse(paths.create("Data").equals(paths.create("data")));

        MainWindow window = onEdt(() -> UiApp.showMainWindow(ui));
        assertTrue(window.isShowing());
        assertEquals("Backup client", window.getTitle());
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void settingsAreWrittenAndReadThroughTheService() throws Exception {
        startService();
        ui = UiApp.createContext(null);
        UiSettings settings = ui.getBean(UiSettings.class);
        UiDefaultIncludeOracleSetting includeOracle = ui.getBean(UiDefaultIncludeOracleSetting.class);

        // The setting starts out false and reads back true once set; isProfiled stays false after
        // setting it this way.
        assertFalse(includeOracle.getValue(settings));
        includeOracle.setValue(settings, true);
        settings.setEnum("path.style", TreePathStyle.WINDOWS);
        assertTrue(includeOracle.getValue(settings));
        assertFalse(includeOracle.isProfiled(settings));
        assertEquals(TreePathStyle.WINDOWS, settings.getEnum("path.style", TreePathStyle.class));
        // The service writes the setting into settings.json in the config folder, storing the enum
        // by its name.
        assertTrue(Files.readString(configDir.resolve("settings.json")).contains("\"path.style\":\"WINDOWS\""));

        // Setting null removes the value, so reading it back gives null rather than a default.
        settings.setEnum("path.style", null);
        assertNull(settings.getEnum("path.style", TreePathStyle.class));
    }

    @Test
    void followsARestartedServiceThroughWebserverJson() throws Exception {
        startService();
        ui = UiApp.createContext(null);
        RestEndPoint endPoint = ui.getBean(RestEndPoint.class);
        // The base URI has no trailing slash and uses the port the service actually bound.
        assertEquals("http://127.0.0.1:" + service.getPort(), endPoint.getBaseUri());

        service.close();
        // The restarted service gets a new port, and the end point has to pick it up by itself.
        service = ServiceApp.start();
        String moved = "http://127.0.0.1:" + service.getPort();
        // The watcher looks every 5 seconds.
        await(() -> moved.equals(endPoint.getBaseUri()), 15);
        assertEquals(moved, endPoint.getBaseUri());
        // The web info is refreshed after the move as well.
        assertEquals(TreePathStyle.UNIX, ui.getBean(RemoteServiceModel.class).getWebInfo().getOs().getTreePathStyle());
    }

    @Test
    void aServiceUrlOnTheCommandLineFixesTheEndPoint() throws Exception {
        startService();
        // webserver.json now names a port nobody listens on; the command line wins.
        Files.writeString(configDir.resolve("webserver.json"), "{\"host\":\"127.0.0.1\",\"port\":1}");
        // The argument ends in a slash, yet the base URI below has none.
        ui = UiApp.createContext("--service-url=http://127.0.0.1:" + service.getPort() + "/");

        RestEndPoint endPoint = ui.getBean(RestEndPoint.class);
        // Even after a reset, the end point keeps the command-line URL instead of the unused port
        // 1 from webserver.json.
        endPoint.resetBaseUri();
        assertEquals("http://127.0.0.1:" + service.getPort(), endPoint.getBaseUri());
        assertFalse(endPoint.isRemote());
    }

    @Test
    void doesNotStartWithoutARunningService() {
        System.setProperty("com.jalvelio.config.dir", configDir.toString());

        // With no service running, building the context fails; the deepest cause is the REST
        // client's ResourceAccessException.
        BeanCreationException e = assertThrows(BeanCreationException.class, () -> UiApp.createContext(null));
        assertInstanceOf(ResourceAccessException.class, e.getMostSpecificCause());
    }

    @Test
    void aFileChooserListsAFolderOfTheServiceMachine() throws Exception {
        startService();
        ui = UiApp.createContext(null);
        // The folder is made after the context exists, so the chooser can only see it through the
        // service.
        Path folder = Files.createDirectories(configDir.resolve("browsed"));
        Files.writeString(folder.resolve("a.txt"), "a");
        Files.createDirectory(folder.resolve("sub"));

        JFileChooser chooser = onEdt(() -> {
            JFileChooser fileChooser = ui.getBean(FileChooserFactory.class).createFileChooser();
            fileChooser.setCurrentDirectory(fileChooser.getFileSystemView().createFileObject(folder.toString()));
            return fileChooser;
        });
        // The directory model fills in asynchronously, so the listing is polled on the event
        // thread until it matches.
        await(() -> onEdt(() -> listed(chooser)).equals(Set.of("a.txt", "sub")), 10);
        assertEquals(Set.of("a.txt", "sub"), onEdt(() -> listed(chooser)));
        assertEquals(folder.toString(), chooser.getCurrentDirectory().getPath());
    }

    @Test
    void aFileChooserQueryFailsRatherThanHangsWhileTheServiceHasNoAddress() throws Exception {
        startService();
        ui = UiApp.createContext(null);
        // With webserver.json gone, the reset leaves the end point without an address.
        Files.delete(configDir.resolve("webserver.json"));
        ui.getBean(RestEndPoint.class).resetBaseUri();

        FileSystemView view = ui.getBean(FileSystemView.class);
        // assertTimeoutPreemptively runs the query on another thread and aborts it after 10
        // seconds; the expected exception passes through it to assertThrows.
        assertThrows(ResourceAccessException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> view.createFileObject(configDir.toString())));
    }

    @Test
    void anEmptyReplyGivesTheFileChoosersFallbacks() throws Exception {
        // Port 0 binds a free loopback port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Status 200 with a length of -1 sends headers and no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ProxyFileSystemView view = new ProxyFileSystemView(RestEndPoint.fixed(URI.create("http://127.0.0.1:"
                    + server.getAddress().getPort())), new RestTemplate(), null, null);
            // On an empty reply, createFileObject falls back to an object for the path that was
            // asked, getRoots to an empty array, and getParent to an empty Optional.
            assertEquals("/missing", view.createFileObject("/missing").getPath());
            assertEquals(0, view.getRoots().length);
            FileDesc child = new FileDesc();
            child.setParentFile("/");
            assertEquals(Optional.empty(), view.getParent(child));
        } finally {
            // stop(0) closes at once, even if the assertions failed.
            server.stop(0);
        }
    }

    /**
     * The names the chooser lists in its current directory.
     */
    private static Set<String> listed(JFileChooser chooser) {
        // The cast holds only while the chooser's UI derives from BasicFileChooserUI; its
        // directory model holds File objects.
        BasicDirectoryModel model = ((BasicFileChooserUI) chooser.getUI()).getModel();
        return IntStream.range(0, model.getSize()).mapToObj(n -> ((File) model.getElementAt(n)).getName())
                .collect(Collectors.toSet());
    }
}
