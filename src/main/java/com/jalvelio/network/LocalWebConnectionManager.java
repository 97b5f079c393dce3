/*
 * Keeps one TCP connection to the local web server for a single tunnel connection and relays what
 * that server sends back to the SSL side. getClientConnection opens the channel lazily, registers
 * it under its local port and starts a read task on a one-thread executor. That task copies each
 * chunk it reads into sslProvider.sendAsync. close and closeChannel tear the channel down so the
 * next request reconnects. shutdown sets closing, which blocks reconnects and drops further
 * output.
 */
package com.jalvelio.network;

import com.jalvelio.common.HexUtil;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.tunnel.TunnelConnectionRegistry;
import com.jalvelio.network.ssl.SSLProvider;
import com.jalvelio.shared.web.WebServerAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocalWebConnectionManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(LocalWebConnectionManager.class);

    private final int connectionNumber;
    private final SSLProvider sslProvider;
    private final WebServerAddress webServerAddress;
    private final ExecutorService executorService;
    private final TunnelConnectionRegistry.Registrar connectionRegistry;

    private AsynchronousSocketChannel channel;
    private Future readOperation;
    /**
     * Set only by shutdown. Once it is true, getClientConnection never reopens a channel and
     * sendResponseToRemote discards data.
     */
    private boolean closing = false;



    LocalWebConnectionManager(int connectionNumber,
                              SSLProvider sslProvider,
                              WebServerAddress webServerAddress,
                              TunnelConnectionRegistry.Registrar connectionRegistry) {
        this.connectionNumber = connectionNumber;
        this.sslProvider = sslProvider;
        this.webServerAddress = webServerAddress;
        // With a single thread, at most one read loop runs at a time. Each new read task replaces
        // the previous one in readOperation.
        this.executorService = Executors.newSingleThreadExecutor( (r) -> {
            Thread t = ThreadControl.INSTANCE.newDaemonThread(r, "local-web-connection-read-" + connectionNumber);
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        });
        this.connectionRegistry = connectionRegistry;
    }

    Optional<AsynchronousSocketChannel> getClientConnection() {
        // reconnects to the local web server when there is no open channel
        if (!closing && (channel == null || !channel.isOpen())) {
            // Cancels any leftover read task and unregisters the stale channel before a new one is
            // opened.
            close();
            InetSocketAddress address = new InetSocketAddress(webServerAddress.getHost(), webServerAddress.getPort());
            try {
                channel = AsynchronousSocketChannel.open();
                // get blocks the caller until the connection is made or fails. A failure lands in
                // the catch blocks, which close and null the channel, so an empty Optional is
                // returned.
                channel.connect(address).get();
                channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
                channel.setOption(StandardSocketOptions.TCP_NODELAY, true);

                // The registry entry pairs the channel with its local port; closeChannel removes
                // it again.
                connectionRegistry.register(channel, ((InetSocketAddress)channel.getLocalAddress()).getPort());
                readFromLocal(channel);
            } catch (InterruptedException ex) {
                LOGGER.debug("Remote connection " + connectionNumber + " interrupted", LOGGER.isTraceEnabled() ? ex : null);
                closeChannel();
            } catch (ExecutionException | IOException ex) {
                LOGGER.debug("Error creating remote connection " + connectionNumber, ex);
                closeChannel();
            }
        }

        return Optional.ofNullable(channel);
    }


    private synchronized void sendResponseToRemote(ByteBuffer buffer) {
        if (!closing) {
            // The caller has just filled the buffer with put, so flip turns position 0 up to the
            // written length into the readable range.
            buffer.flip();

            if(LOGGER.isTraceEnabled()) {
                int len = buffer.limit() - buffer.position();
                String dump = HexUtil.hexdump(buffer.array(), buffer.position(), len);
                LOGGER.trace(String.format("connection %d: local -> remote (%d bytes)%n%s", connectionNumber, len, dump));
            }

            sslProvider.sendAsync(buffer);
        }
    }

    private void readFromLocal(AsynchronousSocketChannel localClient) {
        readOperation = executorService.submit(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(65536);
            try {
                int read;
                // Stops on end of stream or shutdown; a channel closed by close() ends the wait
                // with an exception that is only logged. The channel is then closed, so that the
                // next request reconnects.
                while ((read = localClient.read(buffer).get()) != -1 && !closing) {
                    if (read > 0) {
                        buffer.flip();
                        // A fresh buffer sized to the bytes read is handed on, so the 64 KiB read
                        // buffer can be cleared and reused. For a read of 1200 bytes the copy has
                        // capacity 1200 and, after flip, covers positions 0 to 1200.
                        ByteBuffer responseBuffer = ByteBuffer.allocate(read);
                        responseBuffer.put(buffer);
                        sendResponseToRemote(responseBuffer);
                        buffer.clear();
                    }
                }
            } catch (InterruptedException ex ) {
                LOGGER.debug("Interrupted local socket read operation on connection " + connectionNumber,
                        LOGGER.isTraceEnabled() ? ex : null);
            } catch (ExecutionException ex ) {
                LOGGER.debug("Error executing read operation on connection "+ connectionNumber, ex);
            } finally {
                try {
                    localClient.close();
                } catch (IOException e) { }
            }
        });
    }

    private void close() {
        if(readOperation != null && !readOperation.isDone()) {
            // cancel(true) interrupts the read thread while it waits in get, which the task logs
            // as an interruption before closing its channel.
            readOperation.cancel(true);
            readOperation = null;
        }

        closeChannel();
    }

    private void closeChannel() {
        if (channel != null) {
            try {
               channel.close();
            } catch (IOException e) { }
            finally {
                // Unregistering sits in finally so the registry entry goes away even when close
                // throws.
                connectionRegistry.unregister(channel);
                channel = null;
            }
        }
    }

    void shutdown() {
        // closing is set first so no call reconnects while the channel is being closed.
        // shutdownNow then interrupts the read thread.
        closing = true;
        close();
        executorService.shutdownNow();
    }
}
