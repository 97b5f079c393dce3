// Stand-in for the storage platform (its account server and the tunnel end of its storage server),
// which this machine lacks; see the class comment.
package com.jalvelio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the storage platform, which this machine lacks: its account server and the tunnel
 * end of its storage server, on the loopback address only. It answers from its data file (JSON):
 * <pre>{"accounts": {"&lt;account id&gt;": {"encryptionKey": "...", "settings": {"key": "value"}}}}</pre>
 * <ul>
 * <li>Account server (HTTP): GET /api/client/settings with Basic authorization (account id and
 * encryption key) answers {"Licences": [], "Settings": {...}}: the account's settings plus
 * storage.platform.storage.server.address, this stand-in's tunnel address. Like every licence
 * source stand-in it grants no licence. Bad credentials get 401; {@link #throttle} makes it answer
 * 423/429/503 with Retry-After first.</li>
 * <li>Storage server tunnel end (TLS, a self-signed certificate made with keytool; clients trust it
 * through the trust store of {@link #getTrustStore()}): a client opens a tunnel connection with
 * POST /api/client/tunnel (Basic authorization as above, a User-Agent); no HTTP answer follows,
 * only control bytes: 0 keep-alive (every 30 s), 2 the account's settings changed (when the data
 * file changes), 0xFF closed (at shutdown), and 1 followed by a remote client's request.</li>
 * <li>Relay (HTTP): each connection of a remote client (the mobile app) is handed to the next
 * ready tunnel connection: 1 is sent on it, then the bytes are relayed both ways until either side
 * closes.</li>
 * </ul>
 */
public class StoragePlatformStandIn implements AutoCloseable {

    private static final String HOST = "127.0.0.1";
    private static final String ALIAS = "standin";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String STORAGE_SERVER_SETTING = "storage.platform.storage.server.address";

    private final Path dataFile;
    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "storage-platform-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "storage-platform-stand-in-timer");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer accountServer;
    private final ServerSocket tunnelServer;
    private final ServerSocket relayServer;
    private final Path trustStore;
    private final BlockingDeque<Tunnel> readyTunnels = new LinkedBlockingDeque<>();
    private final AtomicInteger settingsRequests = new AtomicInteger();
    private final AtomicInteger throttleCount = new AtomicInteger();
    private volatile int throttleStatus;
    private volatile int throttleRetryAfter;
    private volatile FileTime dataModified;

    /**
     * Ports 0 take free ports.
     */
    public StoragePlatformStandIn(Path dataFile, int accountPort, int tunnelPort, int relayPort) throws Exception {
        this.dataFile = dataFile;
        this.dataModified = Files.getLastModifiedTime(dataFile);
        Path dir = Files.createTempDirectory("storage-platform-stand-in");
        Path keyStoreFile = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "365",
                "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST, "-storetype", "PKCS12",
                "-keystore", keyStoreFile.toString(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
        trustStore = dir.resolve("trust.jks");
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trust.store(out, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName(HOST);
        tunnelServer = ssl.getServerSocketFactory().createServerSocket(tunnelPort, 50, loopback);
        relayServer = new ServerSocket(relayPort, 50, loopback);
        accountServer = HttpServer.create(new InetSocketAddress(loopback, accountPort), 0);
        accountServer.createContext("/api/client/settings", this::answerSettings);
        accountServer.setExecutor(threads);
        accountServer.start();
        threads.execute(() -> accept(tunnelServer, this::openTunnel));
        threads.execute(() -> accept(relayServer, this::relay));
        timer.scheduleWithFixedDelay(() -> sendControl(0), 30, 30, TimeUnit.SECONDS);
        timer.scheduleWithFixedDelay(this::checkDataFile, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Usage: StoragePlatformStandIn DATA_FILE [ACCOUNT_PORT TUNNEL_PORT RELAY_PORT]
     */
    public static void main(String[] args) throws Exception {
        int[] ports = new int[3];
        for (int i = 0; i < 3 && i + 1 < args.length; i++) {
            ports[i] = Integer.parseInt(args[i + 1]);
        }
        StoragePlatformStandIn standIn = new StoragePlatformStandIn(Path.of(args[0]), ports[0], ports[1], ports[2]);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        System.out.println("account server: " + standIn.getAccountServerAddress());
        System.out.println("storage server (tunnel): " + standIn.getStorageServerAddress());
        System.out.println("relay for remote clients: http://" + HOST + ":" + standIn.getRelayPort());
        System.out.println("trust store: " + standIn.getTrustStore() + " (password " + new String(PASSWORD) + ")");
        Thread.currentThread().join();
    }

    public String getAccountServerAddress() {
        return "http://" + HOST + ":" + accountServer.getAddress().getPort();
    }

    public String getStorageServerAddress() {
        return "https://" + HOST + ":" + tunnelServer.getLocalPort();
    }

    public int getRelayPort() {
        return relayServer.getLocalPort();
    }

    /**
     * A JKS store (password changeit) holding the tunnel end's certificate.
     */
    public Path getTrustStore() {
        return trustStore;
    }

    /**
     * Tunnel connections opened and not yet handed to a remote client.
     */
    public int getReadyTunnels() {
        return readyTunnels.size();
    }

    public int getSettingsRequests() {
        return settingsRequests.get();
    }

    /**
     * The next count settings requests get the status with Retry-After: retryAfterSeconds.
     */
    public void throttle(int status, int count, int retryAfterSeconds) {
        throttleStatus = status;
        throttleRetryAfter = retryAfterSeconds;
        throttleCount.set(count);
    }

    /**
     * Tells every ready tunnel connection that the account's settings changed (control byte 2).
     */
    public void settingsChanged() {
        sendControl(2);
    }

    @Override
    public void close() {
        sendControl(0xFF);
        timer.shutdownNow();
        accountServer.stop(0);
        closeQuietly(tunnelServer);
        closeQuietly(relayServer);
        for (Tunnel tunnel : readyTunnels) {
            tunnel.close();
        }
        threads.shutdownNow();
    }

    private void answerSettings(HttpExchange exchange) throws IOException {
        settingsRequests.incrementAndGet();
        if (throttleCount.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            exchange.getResponseHeaders().set("Retry-After", Integer.toString(throttleRetryAfter));
            reply(exchange, throttleStatus, error(0, "Try again later"));
            return;
        }
        Optional<JsonNode> account = authorise(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error(0, "Method not allowed"));
        } else if (account.isEmpty()) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"account\"");
            reply(exchange, 401, error(1, "Invalid account credentials"));
        } else {
            ObjectNode answer = mapper.createObjectNode();
            answer.putArray("Licences");
            ObjectNode settings = answer.putObject("Settings");
            if (account.get().has("settings")) {
                settings.setAll((ObjectNode) account.get().get("settings"));
            }
            settings.put(STORAGE_SERVER_SETTING, getStorageServerAddress());
            reply(exchange, 200, answer);
        }
    }

    private ObjectNode error(int code, String message) {
        return mapper.createObjectNode().put("ErrorCode", code).put("Message", message);
    }

    private void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The account of a Basic authorization "id:encryptionKey", when the data holds it with that key.
     */
    private Optional<JsonNode> authorise(String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return Optional.empty();
        }
        String[] idAndKey = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        JsonNode account = mapper.readTree(dataFile.toFile()).path("accounts").path(idAndKey[0]);
        if (idAndKey.length == 2 && idAndKey[1].equals(account.path("encryptionKey").asText(null))) {
            return Optional.of(account);
        }
        return Optional.empty();
    }

    private void checkDataFile() {
        try {
            FileTime modified = Files.getLastModifiedTime(dataFile);
            if (!modified.equals(dataModified)) {
                dataModified = modified;
                settingsChanged();
            }
        } catch (IOException ignored) {
            // the file is being replaced; looked at again in a second
        }
    }

    private void accept(ServerSocket server, Consumer<Socket> handler) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                threads.execute(() -> handler.accept(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void openTunnel(Socket socket) {
        Tunnel tunnel = new Tunnel(socket);
        try {
            String[] lines = readHeader(socket.getInputStream()).split("\r\n");
            String agent = headerValue(lines, "User-Agent");
            if (!lines[0].startsWith("POST /api/client/tunnel ") || agent == null || agent.isEmpty()
                    || authorise(headerValue(lines, "Authorization")).isEmpty()) {
                socket.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            readyTunnels.add(tunnel);
            tunnel.relayFromTunnel();
        } catch (IOException e) {
            // the client went away
        } finally {
            readyTunnels.remove(tunnel);
            tunnel.close();
        }
    }

    private void relay(Socket client) {
        Tunnel tunnel = null;
        try {
            while (tunnel == null) {
                Tunnel candidate = readyTunnels.poll(10, TimeUnit.SECONDS);
                if (candidate == null) {
                    client.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                try {
                    candidate.client = client;
                    candidate.send(1);
                    tunnel = candidate;
                } catch (IOException e) {
                    candidate.close();
                }
            }
            InputStream in = client.getInputStream();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                tunnel.write(buffer, read);
            }
        } catch (IOException | InterruptedException e) {
            // either side went away
        } finally {
            if (tunnel != null) {
                tunnel.close();
            }
            closeQuietly(client);
        }
    }

    private void sendControl(int code) {
        for (Tunnel tunnel : readyTunnels) {
            try {
                tunnel.send(code);
            } catch (IOException e) {
                tunnel.close();
            }
        }
    }

    private static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            header.write(b);
            String text = header.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) {
                return text;
            }
        }
        throw new IOException("connection closed in the request header");
    }

    private static String headerValue(String[] lines, String name) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /**
     * One tunnel connection of a client; its reading thread relays what the client sends to the
     * remote client it was handed to.
     */
    private static final class Tunnel {
        private final Socket socket;
        private volatile Socket client;

        Tunnel(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int control) throws IOException {
            write(new byte[] {(byte) control}, 1);
        }

        synchronized void write(byte[] bytes, int length) throws IOException {
            socket.getOutputStream().write(bytes, 0, length);
            socket.getOutputStream().flush();
        }

        void relayFromTunnel() throws IOException {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                Socket remote = client;
                if (remote != null) {
                    remote.getOutputStream().write(buffer, 0, read);
                    remote.getOutputStream().flush();
                }
            }
        }

        void close() {
            closeQuietly(socket);
            Socket remote = client;
            if (remote != null) {
                closeQuietly(remote);
            }
        }
    }
}
