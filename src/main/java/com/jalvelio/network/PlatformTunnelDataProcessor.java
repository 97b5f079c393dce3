/*
 * Serves one remote tunnel connection. run blocks on the SSL provider's selector and calls
 * processInput for each ready key; the provider's data comes back through onDataReceive, because
 * the constructor registers this object as its response processor. While idle, the connection only
 * takes one-byte control codes. Code 1 switches it to pass-through: the first HTTP header is
 * collected byte by byte and its Authorization and User-Agent lines are checked against
 * PlatformTunnelContext. The request then either goes to the local server through
 * LocalWebConnectionManager or gets an empty error reply. The worker's ready count rises when run
 * starts and falls either on code 1 or, failing that, in close.
 */
package com.jalvelio.network;

import com.jalvelio.common.HexUtil;
import com.jalvelio.common.format.HexFormat;
import com.jalvelio.common.tunnel.TunnelConnectionRegistry;
import com.jalvelio.dto.remote.ClientValidationResponse;
import com.jalvelio.network.ssl.SSLProvider;
import com.jalvelio.network.ssl.SSLResponseProcessor;
import com.jalvelio.shared.utils.HttpUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class PlatformTunnelDataProcessor implements Runnable, SSLResponseProcessor {

    private static Logger LOGGER = LoggerFactory.getLogger(PlatformTunnelDataProcessor.class);

    /**
     * Set by close or by control code 2; the run loop checks it before each select and stops.
     */
    private final AtomicBoolean isClosing = new AtomicBoolean(false);
    /**
     * Stays true until the first header passes validation. After that, every received byte is
     * forwarded to the local server unchecked.
     */
    private final AtomicBoolean shouldValidateIncomingRequest = new AtomicBoolean(true);
    /**
     * Becomes true on control code 1; before that, each received buffer is read as a control byte.
     */
    private final AtomicBoolean startProcessIncoming = new AtomicBoolean(false);


    /**
     * Persists across onDataReceive calls, so a header split over several buffers is still
     * assembled. It is replaced by a new one after a rejected request.
     */
    private HeaderInspector headerInspector = new HeaderInspector();

    private final int connectionNumber;
    private final SSLProvider sslProvider;
    private final PlatformTunnelContext context;
    private final PlatformTunnelWorker platformTunnelWorker;

    /**
     * Shared with the creator and stamped with the current time on every received buffer,
     * keep-alive pings included.
     */
    private volatile AtomicLong ioTimestamp;
    private LocalWebConnectionManager localWebConnectionManager;


    PlatformTunnelDataProcessor(int connectionNumber,
                                SSLProvider sslProvider,
                                PlatformTunnelContext context,
                                PlatformTunnelWorker platformTunnelWorker,
                                TunnelConnectionRegistry.Registrar connectionRegistry,
                                AtomicLong ioTimestamp) {

        this.connectionNumber = connectionNumber;
        this.sslProvider = sslProvider;
        this.ioTimestamp = ioTimestamp;
        this.sslProvider.setResponseProcessor(this);
        this.context = context;
        this.platformTunnelWorker = platformTunnelWorker;
        // The local web server address is read once here, so a later change in the context does
        // not reach this connection.
        this.localWebConnectionManager = new LocalWebConnectionManager(connectionNumber,
                sslProvider, context.getLocalWebServerAddress(), connectionRegistry);
    }


    @Override
    public void run() {
        boolean shouldRestartConnection = false;
        platformTunnelWorker.incrementReadyConnections();
        try {
            Selector remoteSelector = sslProvider.getKey().selector();
            while (!Thread.currentThread().isInterrupted() && !isClosing.get()) {
                remoteSelector.select();
                Set<SelectionKey> selectedKeys = remoteSelector.selectedKeys();
                for (SelectionKey selectedKey : selectedKeys) {
                    // An invalid key throws IllegalStateException, which the generic catch below
                    // turns into a restart.
                    Preconditions.checkState(selectedKey.isValid(), "invalid selection key");

                    sslProvider.processInput();
                }
                // Clearing the selected set keeps handled keys from being seen again after the
                // next select.
                selectedKeys.clear();
            }
        } catch (IOException ex) {
            LOGGER.debug("Remote connection " + connectionNumber + " closed possibly due to timeout", ex);
            shouldRestartConnection = true;
        } catch (Exception ex) {
            LOGGER.debug("Remote connection " + connectionNumber + " closed unexpectedly", ex);
            shouldRestartConnection = true;
        } finally {
            close();
            // Only the two catch blocks request a restart. Leaving the loop through interruption
            // or isClosing, as control code 2 causes, closes without restarting.
            if (shouldRestartConnection) {
                platformTunnelWorker.restart();
            }
        }
    }

    private void close() {
        if(!startProcessIncoming.get()) {
            // Balances the increment at the start of run; if code 1 arrived, onDataReceive has
            // already decremented.
            platformTunnelWorker.decrementReadyConnections();
        }

        LOGGER.debug("Closing remote tunnel connection {}", connectionNumber);
        isClosing.set(true);
        localWebConnectionManager.shutdown();

        if(sslProvider != null){
            sslProvider.close();
        }
    }

    @Override
    public void onDataReceive(ByteBuffer buffer) {
        ioTimestamp.set(System.currentTimeMillis());

        if (startProcessIncoming.get() ) {
            processIncomingData(buffer);
        } else {
            // the first byte is a control code
            byte incoming = buffer.get();

            // Code 0 is a keep-alive ping and -1 a close notice. Both are only logged, since the
            // timestamp was already refreshed above.
            if(incoming == 0) {
                LOGGER.debug("Remote tunnel {} keep alive ping received", connectionNumber);
            } else if(incoming == -1) {
                LOGGER.debug("Remote tunnel connection {} closed", connectionNumber);
            } else if( incoming == 1) {
                LOGGER.debug("Remote tunnel received input command on {}", connectionNumber);
                // This connection stops counting as ready and the worker is asked for a new tunnel
                // connection. From then on, every buffer goes to processIncomingData.
                platformTunnelWorker.decrementReadyConnections();
                platformTunnelWorker.createTunnelConnection();
                startProcessIncoming.set(true);

                // process remains if it arrived in the same buffer
                if (buffer.hasRemaining()) {
                    processIncomingData(buffer);
                }
            } else if( incoming == 2) {
                LOGGER.debug("Remote tunnel {} detected a change in the account settings", connectionNumber);
                platformTunnelWorker.queueRetrieveSettings();
                // Setting isClosing ends the run loop normally, so close runs without calling
                // restart.
                isClosing.set(true);

            } else {
                LOGGER.debug("Remote tunnel {} unknown code received: {}", connectionNumber,
                        HexFormat.toHexString(incoming));
            }
        }
    }

    private void processIncomingData(ByteBuffer buffer) {
        if (shouldValidateIncomingRequest.get() ) {
            // Bytes are copied into the inspector one at a time until a blank line ends the
            // header. If the buffer runs out first, the next call continues where this one
            // stopped.
            while (buffer.hasRemaining()) {
                byte incoming = buffer.get();
                if (headerInspector.receivedFullHeader(incoming)) {
                    ClientValidationResponse clientValidationResponse = checkValidClientRequest(headerInspector.getBuffer());
                    if (clientValidationResponse == ClientValidationResponse.VALID_REQUEST) {
                        LOGGER.debug("Incoming remote web request has been validated on connection {}.", connectionNumber);
                        shouldValidateIncomingRequest.set(false);

                        // The rest of the current buffer is appended behind the header, so the
                        // first write sends both. With a 300-byte buffer whose header ends at byte
                        // 200, 200 bytes pass through receivedFullHeader, 100 are merged, and flip
                        // exposes all 300.
                        headerInspector.mergeBuffer(buffer);
                        // If no local connection can be made, the request is dropped and no reply
                        // is sent.
                        localWebConnectionManager.getClientConnection().ifPresent(asyncChannel -> {
                            ByteBuffer headerBuffer = headerInspector.getBuffer();
                            headerBuffer.flip();
                            writeToLocal(asyncChannel, headerBuffer);
                        });
                    } else {
                        // A fresh inspector, with validation still switched on, means the next
                        // request on this connection is checked from scratch.
                        headerInspector = new HeaderInspector();
                        HttpStatus responseStatus;
                        switch(clientValidationResponse) {
                            case INVALID_CREDENTIALS:
                                responseStatus = HttpStatus.UNAUTHORIZED;
                                LOGGER.debug("Incoming remote web request failed validation checks on connection {}. Invalid credentials", connectionNumber);
                                break;
                            case INVALID_ACCOUNT_GUID:
                                responseStatus = HttpStatus.FORBIDDEN;
                                LOGGER.debug("Incoming remote web request failed validation checks on connection {}. Invalid account GUID", connectionNumber);
                                break;
                            case INVALID_VERSION:
                                responseStatus = HttpStatus.PRECONDITION_FAILED;
                                LOGGER.debug("Incoming remote web request failed validation checks on connection {}. Invalid version", connectionNumber);
                                break;
                            case INVALID_ACCESS_TYPE:
                                responseStatus = HttpStatus.FORBIDDEN;
                                LOGGER.debug("Incoming remote web request failed validation checks on connection {}. Invalid access type", connectionNumber);
                                break;
                            default:
                                responseStatus = HttpStatus.UNAUTHORIZED;
                                LOGGER.debug("Incoming remote web request failed validation checks on connection {}. Unknown reason", connectionNumber);
                                break;
                        }

                        // The reply has an empty body and the status chosen above. The return
                        // discards any bytes left in the buffer after the rejected header.
                        String httpResponse = HttpUtils.generateHttpResponse(responseStatus,
                                ImmutableMap.of("Server", "BACKUPPRO",
                                        "Content-Length", "0"));
                        sslProvider.sendAsync(ByteBuffer.wrap(httpResponse.getBytes(Charset.defaultCharset())));
                        return;
                    }
                }
            }
        } else {
            // After validation, each buffer is written as it arrives; it is dropped if no local
            // connection is available.
            localWebConnectionManager.getClientConnection().ifPresent((asyncChannel) -> {
                writeToLocal(asyncChannel, buffer);
            });
        }
    }

    /**
     * Synchronized so header and body writes to the local channel do not interleave; a failed
     * write is logged and the rest of the buffer is dropped.
     */
    private synchronized void writeToLocal(AsynchronousSocketChannel asyncChannel, ByteBuffer buffer) {
        // write may take only part of the buffer, so the loop repeats until nothing remains,
        // waiting for each write to finish.
        while (buffer.hasRemaining()) {
            try {
                if(LOGGER.isTraceEnabled()) {
                    int len = buffer.limit() - buffer.position();
                    String dump = HexUtil.hexdump(buffer.array(), buffer.position(), len);

                    LOGGER.trace(String.format("connection %d: remote -> local (%d bytes)%n%s", connectionNumber, len, dump));
                }

                asyncChannel.write(buffer).get();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.error(e.getMessage(), e);
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag that the InterruptedException cleared, so
                    // callers further up still see it.
                    Thread.currentThread().interrupt();
                }
                return;
            }
        }
    }


    private ClientValidationResponse checkValidClientRequest(ByteBuffer buffer) {
        boolean processedAuthorization = false;
        boolean processedVersion = false;
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer.array());
        BufferedReader reader = new BufferedReader( new InputStreamReader(bais, Charset.defaultCharset()));
        String line;

        try {
            // Only the first Authorization line and the first User-Agent line are checked. A
            // failing check returns at once, and the request is valid as soon as both have passed,
            // in either order.
            while( ( line = reader.readLine() ) != null ) {
                if( !processedAuthorization && isHeaderLine(line, HttpHeaders.AUTHORIZATION) ) {
                    processedAuthorization = true;
                    ClientValidationResponse response = validateAuthorization(line);
                    if(response != ClientValidationResponse.VALID_REQUEST ) {
                        return response;
                    }
                }
                if( !processedVersion && isHeaderLine(line, HttpHeaders.USER_AGENT) ) {
                    processedVersion = true;
                    if( !isValidClientVersion(line) ) {
                        return ClientValidationResponse.INVALID_VERSION;
                    }
                }

                if(processedAuthorization && processedVersion) {
                    return ClientValidationResponse.VALID_REQUEST;
                }
            }
        } catch (IOException ex) {
            LOGGER.debug("Error validating client request", ex);
        }

        // Reached when a header is missing. A passed Authorization line without a User-Agent gives
        // INVALID_VERSION; no Authorization line at all gives INVALID_CREDENTIALS.
        return processedAuthorization ? ClientValidationResponse.INVALID_VERSION : ClientValidationResponse.INVALID_CREDENTIALS;
    }

    private ClientValidationResponse validateAuthorization(String line) {
        // Skips the header name and one separator character; for "Authorization: Basic xyz" the
        // trimmed value is "Basic xyz".
        String authorizationValue = line.substring(HttpHeaders.AUTHORIZATION.length() + 1).trim();
        Map<String,String> authValue = extractAuthorization(authorizationValue);

        String credentials = authValue.get("Basic");
        if(credentials != null) {
            credentials = new String( Base64.getDecoder().decode(credentials),  Charset.defaultCharset());
            // Splits at the first colon, so the account part cannot contain one but the password
            // may. A value without any colon falls through to INVALID_CREDENTIALS.
            int separator = credentials.indexOf(':');
            if (separator >= 0 ) {
                String accountGuid = credentials.substring(0, separator);
                String password = credentials.substring(separator + 1);

                if (!accountGuid.equals(context.getAccountId())) {
                    return ClientValidationResponse.INVALID_ACCOUNT_GUID;
                }

                // The decoded account name must exactly equal the context's account id string.
                // Only then is the password handed to the configured remote access check, whose
                // result is returned as is.
                return context.getRemoteAccessCheck().check(password);
            }
        }

        return ClientValidationResponse.INVALID_CREDENTIALS;
    }

    private boolean isValidClientVersion(String line) {
        String userAgentValue = line.substring(HttpHeaders.USER_AGENT.length() + 1).trim();
        if (!userAgentValue.isEmpty()) {
            // The whole User-Agent value must exactly equal the long client version; an empty
            // value fails.
            return context.getLongClientVersion().equals(userAgentValue);
        }

        return false;
    }

    private boolean isHeaderLine(String headerLine, String header) {
        if( headerLine.length() > 0 && headerLine.startsWith(header)) {
            // Requires at least one character beyond the name and its separator: "User-Agent:"
            // alone has 11 characters against the 12 needed, so it is not a header line. Matching
            // is case-sensitive.
            return headerLine.length() > header.length() + 1;
        }

        return false;
    }

    private Map<String,String> extractAuthorization(String authorization) {
        Map<String,String> authValue = new HashMap<>();
        String[] authValues = authorization.split("\\s");
        // Only a scheme and one token separated by a single whitespace character form a pair:
        // "Basic xyz" maps Basic to xyz. Extra or doubled spaces leave the map empty, and
        // validation fails.
        if( authValues.length == 2 ) {
            authValue.put(authValues[0].trim(), authValues[1].trim());
        }

        return authValue;
    }

    /**
     * Detects the end of an HTTP header by counting consecutive CR LF pairs. It copies every byte
     * into its 64 KiB buffer, which later holds the whole first request. More than 65536 bytes
     * makes put throw BufferOverflowException.
     */
    static class HeaderInspector {
        private boolean expectCarriage = true;
        private boolean expectNewLine = false;
        private int numCarriageReturns = 0;
        private int numNewLines = 0;
        private ByteBuffer buffer = ByteBuffer.allocate(65536);

        public ByteBuffer getBuffer() {
            return buffer;
        }

        void mergeBuffer(ByteBuffer byteBuffer) {
            buffer.put(byteBuffer);
        }

        boolean receivedFullHeader(byte next) {
            buffer.put(next);

            // Alternates between expecting CR and expecting LF. Any other byte in a CR slot, or a
            // non-LF after CR, resets both counts. For x\r\n\r\n, x resets the counts; then CR,
            // LF, CR, LF bring both to 2 and the method returns true.
            if (expectCarriage) {
                if (next == '\r') {
                    numCarriageReturns++;
                    expectNewLine = true;
                    expectCarriage = false;
                } else {
                    numCarriageReturns = 0;
                    numNewLines = 0;
                }
            } else if (expectNewLine) {
                expectNewLine = false;
                expectCarriage = true;
                if (next == '\n') {
                    numNewLines++;
                } else {
                    numCarriageReturns = 0;
                    numNewLines = 0;
                }
            }

            return numNewLines == 2 && numCarriageReturns == 2;
        }
    }
}
