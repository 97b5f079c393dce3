package com.jalvelio.cloud.backuppayload.oio.httpclient.impl;

import com.jalvelio.cloud.backuppayload.oio.httpclient.Credentials;
import com.jalvelio.cloud.backuppayload.oio.httpclient.HttpResponseStatus;
import com.jalvelio.cloud.backuppayload.oio.httpclient.ProxyFailedException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Nullable;

/**
 * Opens a tunnel through an HTTP proxy over a connected blocking socket: sends CONNECT and reads
 * the proxy's answer up to its blank line, so the socket then carries the tunnel's bytes.
 */
public class DefaultHttpClient {

    private final Socket socket;
    private final String targetHost;
    private final int targetPort;

    public DefaultHttpClient(Socket socket, String targetHost, int targetPort) {
        this.socket = socket;
        this.targetHost = targetHost;
        this.targetPort = targetPort;
    }

    /**
     * @throws ProxyFailedException when the proxy answers other than 2xx, or with no status line
     */
    public void connect(String host, int port, @Nullable Credentials credentials) throws IOException {
        // The CONNECT line uses the method's host and port. The Host header uses the target given
        // to the constructor.
        StringBuilder request = new StringBuilder()
                .append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n")
                .append("Host: ").append(targetHost).append(':').append(targetPort).append("\r\n");
        if (credentials != null) {
            // The value is "user:password" in UTF-8, then Base64; for example, "a:b" gives "YTpi".
            byte[] userPassword = (credentials.username() + ":" + new String(credentials.password()))
                    .getBytes(StandardCharsets.UTF_8);
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(userPassword)).append("\r\n");
        }
        // The blank line ends the request's headers.
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        // Characters outside ASCII, such as in a host name, are sent as '?'.
        out.write(request.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();

        // Read byte by byte: whatever follows the blank line belongs to the tunnel.
        InputStream in = socket.getInputStream();
        // The status is parsed first but checked only after the headers are drained. The read
        // therefore always stops past the blank line, unless the proxy closes early and an
        // EOFException ends it.
        HttpResponseStatus status = parseStatus(readLine(in));
        while (!readLine(in).isEmpty()) {
            // skips the proxy's headers
        }
        if (status == null) {
            throw new ProxyFailedException("The proxy gave no HTTP status", null);
        }
        // Any 2xx code opens the tunnel, for example 200 Connection established.
        if (status.getCode() / 100 != 2) {
            throw new ProxyFailedException("The proxy refused the tunnel: " + status.getCode() + " " + status.getReason(),
                    status);
        }
    }

    /**
     * "HTTP/1.1 407 Proxy Authentication Required" gives 407 and its reason; null when the line is
     * no status line.
     */
    private static HttpResponseStatus parseStatus(String line) {
        // A limit of 3 keeps the spaces inside the reason. "HTTP/1.1 200" gives an empty reason.
        String[] parts = line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            return null;
        }
        try {
            return new HttpResponseStatus(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
        } catch (NumberFormatException e) {
            // A code that is not a number, such as "HTTP/1.1 abc", gives no status.
            return null;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // A line ends at LF, and CR is dropped wherever it appears. Reading one byte at a time
        // consumes nothing past the line.
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new EOFException("The proxy closed the connection");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        // ISO-8859-1 maps each byte to one character, so no byte can fail to decode.
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
