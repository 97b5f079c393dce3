/*
 * Starts the whole path a remote request takes. A Spring context is set up against the
 * StoragePlatformStandIn account server, a local JDK HttpServer is started, and one
 * PlatformTunnelWorker thread connects the tunnel. The HttpServer handlers report the registry's
 * tunnel flag for the caller, count an upload, answer late, or send a large body. Tests run in
 * @Order sequence and share that worker and its tunnelContext, so each relies on the tunnel set up
 * in start() still being up. Remote clients speak raw HTTP/1.1 to the relay port, and the helpers
 * build each request and parse each reply by hand.
 */
package com.jalvelio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.cloud.backuppayload.SystemProxySupplier;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.tunnel.TunnelConnectionRegistry;
import com.jalvelio.service.account.AccountService;
import com.jalvelio.service.account.AccountTestContext;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.web.WebServerAddress;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.jalvelio.standin.StoragePlatformStandIn;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The tunnel against the stand-in storage server, relaying to a local web server that answers
 * whether the registry marks its caller as a tunnel connection.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlatformTunnelTest {

    /**
     * A fresh random UUID for each run. It doubles as the Basic auth user name and as the
     * credentials' UUID, so it must stay a parseable UUID string.
     */
    private static final String ACCOUNT = UUID.randomUUID().toString();

    @TempDir
    static Path dir;
    /**
     * Set once in start() and released in stop(); every test reads these shared objects, and none
     * replaces them.
     */
    private static StoragePlatformStandIn standIn;
    private static HttpServer localWebServer;
    private static AnnotationConfigApplicationContext context;
    private static PlatformTunnelContext tunnelContext;
    private static PlatformTunnelWorker worker;
    private static Thread workerThread;

    @BeforeAll
    static void start() throws Exception {
        // The account file has to exist before the StoragePlatformStandIn is built, because its
        // constructor is given this path; the id, key and password written here are the ones the
        // requests and credentials below repeat.
        AccountTestContext.writeAccount(dir.resolve("data.json"), ACCOUNT, "key-1", "secret");
        standIn = new StoragePlatformStandIn(dir.resolve("data.json"), 0, 0, 0);
        // These JVM-wide trust store properties let HTTPS connections to the
        // StoragePlatformStandIn's servers accept its certificate. stop() clears them so later
        // test classes do not inherit them.
        System.setProperty("javax.net.ssl.trustStore", standIn.getTrustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        // A CopyOnWriteArrayList, so that events can be appended from other threads while the
        // context runs.
        List<Object> events = new CopyOnWriteArrayList<>();
        // Points the context's account id, encryption key and account-server address at the
        // StoragePlatformStandIn.
        context = AccountTestContext.prepare(dir, Map.of(
                "account.id", ACCOUNT,
                "account.encryption.key", "key-1",
                "storage.platform.account.server.address", standIn.getAccountServerAddress()), events);
        // These registrations and the bean below must come before refresh(), which creates the
        // beans from the definitions present at that moment.
        context.register(TunnelConnectionRegistry.Impl.class, SystemProxySupplier.class, PlatformTunnelService.class);
        // Built by hand so that the local web server address is persisted in the temporary folder
        // instead of a default location.
        context.registerBean(WebServerAddressPersistence.class, () -> new WebServerAddressPersistence(
                new ObjectMapper(), FileService.INSTANCE, () -> dir.resolve("webserver.json")));
        context.refresh();

        // Fetched once and captured by the root handler, so every request asks the same registry
        // instance.
        TunnelConnectionRegistry registry = context.getBean(TunnelConnectionRegistry.class);
        // Port 0 lets the OS pick a free port, which is read back when the WebServerAddress is
        // built; a backlog of 0 means the system default.
        localWebServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        localWebServer.createContext("/", exchange -> {
            // The remote port of the exchange is the source port of the connection that reached
            // this server. isTunnel on it is true only if the worker registered that port, so a
            // body of "tunnel=true" proves the request came through the tunnel.
            byte[] body = ("tunnel=" + registry.isTunnel(exchange.getRemoteAddress().getPort()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Reads the whole body and answers only its length, so test 5 can compare the count
        // against the 4 MiB sent.
        localWebServer.createContext("/upload", exchange -> {
            byte[] body = ("received=" + exchange.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Answers after one second without reading the request body, while the client is still
        // writing 16 MiB. An interrupt during the sleep is restored and the reply still goes out.
        localWebServer.createContext("/late", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 tells HttpServer that the reply has no body, so readReply sees no
            // Content-Length and returns the status line alone.
            exchange.sendResponseHeaders(413, -1);
            exchange.close();
        });
        localWebServer.createContext("/download", exchange -> {
            // 16 << 20 is 16,777,216 zero bytes, sent with a fixed Content-Length.
            byte[] body = new byte[16 << 20];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        localWebServer.start();
        WebServerAddress local = new WebServerAddress("127.0.0.1", localWebServer.getAddress().getPort());
        // Persisting the address only after start() ensures the port written is the one actually
        // bound.
        context.getBean(WebServerAddressPersistence.class).write(local);
        // Blocks until the SettingStore holds a non-empty storage.platform.storage.server.address;
        // an absent value counts as empty through orElse("").
        AccountTestContext.await(() -> !context.getBean(SettingStore.class)
                .getString("storage.platform.storage.server.address").orElse("").isEmpty());

        // The worker gets its own context, filled by hand with credentials, both server addresses,
        // the local web server and the password check. Test 3 shows that any password other than
        // "secret" is answered with 401.
        tunnelContext = new PlatformTunnelContext(AccountTestContext.VERSION, context.getBean(ClientUserAgent.class));
        tunnelContext.setCredentials(new AccountCredentials(UUID.fromString(ACCOUNT), "key-1"));
        tunnelContext.setAccountServerAddress(standIn.getAccountServerAddress());
        tunnelContext.setStorageServerURI(new URI(standIn.getStorageServerAddress()));
        tunnelContext.setLocalWebServerAddress(local);
        tunnelContext.setRemoteAccessCheck(RemoteAccessCheck.forPassword("secret"));
        // The worker shares the context's AccountService and registry, so ports it registers are
        // visible to the root handler; the AtomicLong starts at 0.
        worker = new PlatformTunnelWorker(tunnelContext, new StringResource(), new SecureRandom(),
                context.getBean(AccountService.class), context.getBean(TunnelConnectionRegistry.Impl.class),
                new AtomicLong(), context.getBean(SystemProxySupplier.class));
        // A single worker thread serves the whole class; tests 2 to 7 and 9 all go through it.
        workerThread = new Thread(worker, "remote-tunnel-worker");
        workerThread.start();
    }

    @AfterAll
    static void stop() {
        // stop() is followed by interrupt() to wake the worker if it is blocked or sleeping. Then
        // the servers and the context are closed, and the JVM properties are cleared last.
        worker.stop();
        workerThread.interrupt();
        standIn.close();
        localWebServer.stop(0);
        context.close();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * Setting the remote-access password alone still leaves the service reporting not running
     * after update(). Only the service is checked; the separate worker from start() is unaffected.
     */
    @Test
    @Order(1)
    void theServiceKeepsTheTunnelOffWhileRemoteAccessIsNotLicensed() throws Exception {
        PlatformTunnelService service = context.getBean(PlatformTunnelService.class);
        context.getBean(SettingStore.class).setString("remote.access.password", "secret");

        service.update();

        assertFalse(service.isRunning());
    }

    /**
     * A full round trip: the relay accepts the credentials, and the local server sees the
     * connection as a tunnel one.
     */
    @Test
    @Order(2)
    void anAuthenticatedRemoteRequestIsRelayedToTheLocalWebServer() throws Exception {
        assertEquals("HTTP/1.1 200 OK\ntunnel=true", remoteRequest(ACCOUNT, "secret", AccountTestContext.VERSION));
    }

    /**
     * Three refusals, each on a fresh connection: a wrong password gives 401, an unknown account
     * id gives 403, and a User-Agent of "6.0" gives 412.
     */
    @Test
    @Order(3)
    void remoteRequestsWithWrongCredentialsOrVersionAreRefused() throws Exception {
        assertTrue(remoteRequest(ACCOUNT, "guess", AccountTestContext.VERSION).startsWith("HTTP/1.1 401 "));
        assertTrue(remoteRequest(UUID.randomUUID().toString(), "secret", AccountTestContext.VERSION)
                .startsWith("HTTP/1.1 403 "));
        assertTrue(remoteRequest(ACCOUNT, "secret", "6.0").startsWith("HTTP/1.1 412 "));
    }

    /**
     * Both requests go over one remote socket. Each carries Connection: close, so the local server
     * closes its side after every reply, and the second request must still be relayed.
     */
    @Test
    @Order(4)
    void aSecondRequestIsRelayedAfterTheLocalWebServerClosedItsConnection() throws Exception {
        try (Socket socket = remoteClient()) {
            for (int i = 0; i < 2; i++) {
                socket.getOutputStream().write(request(ACCOUNT, "secret", AccountTestContext.VERSION, "GET /status", ""));
                assertEquals("HTTP/1.1 200 OK\ntunnel=true", readReply(socket.getInputStream()));
                // The pause lets the local server's close take effect before the next request is
                // written.
                Thread.sleep(500);
            }
        }
    }

    /**
     * 4 << 20 = 4,194,304, the size upload() sends for 4 mebibytes.
     */
    @Test
    @Order(5)
    void aLargeRequestBodyReachesTheLocalWebServerWhole() throws Exception {
        assertEquals("HTTP/1.1 200 OK\nreceived=" + (4 << 20), upload("/upload", 4));
    }

    /**
     * /late answers 413 without reading the request body while the 16 MiB upload is still being
     * written, and that reply must still reach the client.
     */
    @Test
    @Order(6)
    void theReplyIsRelayedWhenTheLocalWebServerClosesBeforeTheRequestBodyIsWritten() throws Exception {
        assertTrue(upload("/late", 16).startsWith("HTTP/1.1 413 "));
    }

    /**
     * The client reads 64 KiB at a time and sleeps 10 ms between reads, so the reply outpaces the
     * reader and the relay has to hold back. The 20 s socket timeout fails the test if it stalls.
     */
    @Test
    @Order(7)
    void aLargeReplyReachesARemoteClientThatReadsSlowly() throws Exception {
        try (Socket socket = remoteClient()) {
            socket.getOutputStream().write(request(ACCOUNT, "secret", AccountTestContext.VERSION, "GET /download", ""));
            InputStream in = socket.getInputStream();
            assertEquals("HTTP/1.1 200 OK", readLine(in));
            // Skips the remaining header lines up to the blank line; readLine returns "" at end of
            // stream too, so this loop cannot spin forever.
            while (!readLine(in).isEmpty()) {
                // the headers
            }
            long total = 0;
            // Stops after 16 MiB or at end of stream, whichever comes first; each read's bytes are
            // discarded, and only the count n is kept.
            for (int n; total < 16 << 20 && (n = in.read(new byte[65536])) != -1; total += n) {
                Thread.sleep(10);
            }
            assertEquals(16 << 20, total);
        }
    }

    /**
     * A second worker is pointed at a port that was just freed, so its connection attempts are
     * refused. Once it sits in TIMED_WAITING between attempts, an interrupt must end it within 10
     * s.
     */
    @Test
    @Order(8)
    void aWorkerInterruptedWhileWaitingToConnectAgainStops() throws Exception {
        PlatformTunnelContext refused = new PlatformTunnelContext(AccountTestContext.VERSION,
                context.getBean(ClientUserAgent.class));
        refused.setCredentials(new AccountCredentials(UUID.fromString(ACCOUNT), "key-1"));
        refused.setAccountServerAddress(standIn.getAccountServerAddress());
        // Binding and closing a ServerSocket obtains a free loopback port; try-with-resources
        // releases it before the URI is used.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            refused.setStorageServerURI(new URI("https://127.0.0.1:" + closed.getLocalPort()));
        }
        Thread thread = new Thread(new PlatformTunnelWorker(refused, new StringResource(), new SecureRandom(),
                context.getBean(AccountService.class), context.getBean(TunnelConnectionRegistry.Impl.class),
                new AtomicLong(), context.getBean(SystemProxySupplier.class)));
        thread.start();
        AccountTestContext.await(() -> thread.getState() == Thread.State.TIMED_WAITING);

        thread.interrupt();

        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /**
     * Runs last, after a tunnel is ready. It counts settings requests, signals a change, waits for
     * the count to grow, and then expects the worker's context to ask for a restart.
     */
    @Test
    @Order(9)
    void controlByte2RetrievesTheAccountSettingsAgain() throws Exception {
        AccountTestContext.await(() -> standIn.getReadyTunnels() > 0);
        int requests = standIn.getSettingsRequests();

        standIn.settingsChanged();

        AccountTestContext.await(() -> standIn.getSettingsRequests() > requests);
        assertTrue(tunnelContext.isRestartRequired());
    }

    /**
     * A remote client's request through the stand-in's relay: the status line and the body.
     */
    private static String remoteRequest(String account, String password, String agent) throws Exception {
        // Opens a new relay connection for each call, so the three refusals in test 3 do not
        // affect each other.
        try (Socket socket = remoteClient()) {
            socket.getOutputStream().write(request(account, password, agent, "GET /status", ""));
            return readReply(socket.getInputStream());
        }
    }

    /**
     * A POST of the given mebibytes to the path, written while the reply is read.
     */
    private static String upload(String path, int mebibytes) throws Exception {
        // The request is written on a separate thread while this one reads the reply, because the
        // server may answer, as /late does, without consuming the body. Writing and reading on one
        // thread could then block.
        try (Socket socket = remoteClient()) {
            byte[] body = new byte[1 << 20];
            Arrays.fill(body, (byte) 'a');
            new Thread(() -> {
                try {
                    socket.getOutputStream().write(request(ACCOUNT, "secret", AccountTestContext.VERSION, "POST " + path,
                            "Content-Length: " + mebibytes * body.length + "\r\n"));
                    for (int i = 0; i < mebibytes; i++) {
                        socket.getOutputStream().write(body);
                    }
                } catch (IOException closed) {
                    // the reply was read
                }
            }).start();
            return readReply(socket.getInputStream());
        }
    }

    private static Socket remoteClient() throws Exception {
        // A plain, unencrypted socket to the StoragePlatformStandIn's relay port.
        Socket socket = new Socket("127.0.0.1", standIn.getRelayPort());
        // A 20 s read timeout turns a stalled relay into a SocketTimeoutException instead of a
        // hung test.
        socket.setSoTimeout(20000);
        return socket;
    }

    /**
     * A request that the local web server closes its connection after.
     */
    private static byte[] request(String account, String password, String agent, String target, String headers) {
        // Basic auth is base64 of "account:password", so changing either part changes which
        // refusal test 3 expects.
        String auth = Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
        // A non-empty headers argument must end in its own CRLF; the final CRLF closes the header
        // block.
        return (target + " HTTP/1.1\r\nHost: remote\r\nAuthorization: Basic " + auth + "\r\nUser-Agent: "
                + agent + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The status line and the body of a reply.
     */
    private static String readReply(InputStream in) throws Exception {
        // Only Content-Length is honoured, and chunked bodies are not read. With no such header,
        // length stays 0 and, for example, a 413 reply comes back as its status line plus "\n".
        String status = readLine(in);
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // substring(15) skips the 15 characters of "content-length:"; the match itself
                // ignores case.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        return status + "\n" + new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time up to LF or end of stream and drops every CR, so "HTTP/1.1 200
        // OK\r\n" yields "HTTP/1.1 200 OK".
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
