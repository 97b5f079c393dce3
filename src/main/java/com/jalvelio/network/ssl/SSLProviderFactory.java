/*
 * Opens a TCP connection to a fixed host and port, either directly or through a proxy that the
 * proxy supplier returns, and wraps it in a client-mode TLS engine. create drives the sequence:
 * getSocketChannel picks the route, and connectSocketChannel connects in blocking mode and then
 * switches to non-blocking. The channel is then registered for reads on a new selector, and the
 * SSLEngine is built from the key store. Host, port, credentials and the random source are set at
 * construction and shared by every create call.
 */
package com.jalvelio.network.ssl;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.cloud.backuppayload.ProxySupplier;
import com.jalvelio.cloud.backuppayload.oio.HostAddress;
import com.jalvelio.cloud.backuppayload.oio.httpclient.Credentials;
import com.jalvelio.cloud.backuppayload.oio.httpclient.HttpResponseStatus;
import com.jalvelio.cloud.backuppayload.oio.httpclient.ProxyFailedException;
import com.jalvelio.cloud.backuppayload.oio.httpclient.impl.DefaultHttpClient;
import com.jalvelio.common.ExceptionAccumulator;
import com.jalvelio.common.StringResource;
import com.jalvelio.shared.utils.KeyStoreUtils;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This class encapsulates logic for connecting a {@link SocketChannel}, the related handling of the
 * {@link SelectionKey} and the {@link SSLEngine}. Connections through a proxy are supported.</p>
 */
public class SSLProviderFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLProviderFactory.class);

    /**
     * Target of the tunnel; also handed to the SSLEngine as the peer host and to DefaultHttpClient
     * when a proxy is used.
     */
    private final String host;
    private final int port;
    private final AccountCredentials accountCredentials;
    private ClientUserAgent userAgent;
    private final StringResource strRes;
    private final SecureRandom secureRandom;
    /**
     * Asked on each getSocketChannel call; an empty result means the target is connected directly.
     */
    private final ProxySupplier proxySupplier;


    @SuppressWarnings("java:S107")
    public SSLProviderFactory(String host, int port, AccountCredentials accountCredentials,
        ClientUserAgent userAgent, StringResource strRes, SecureRandom secureRandom,
        ProxySupplier proxySupplier) {

        this.host = host;
        this.port = port;
        this.accountCredentials = accountCredentials;
        this.userAgent = userAgent;
        this.strRes = strRes;
        this.secureRandom = secureRandom;
        this.proxySupplier = proxySupplier;
    }


    /**
     * Creates a new SSLProvider
     *
     * @param connectionNumber the remote tunnel connection number
     * @return an Instance of SSLProvider
     * @throws RemoteTunnelException on Error
     */
    public SSLProvider create(int connectionNumber) throws RemoteTunnelException {
        // Declared outside the try so the catch block can close it; it stays null if Selector.open
        // itself fails.
        Selector selector = null;
        try {
            LOGGER.debug("Opening remote tunnel to {}:{}", host, port);

            // Open the channel, set it to non-blocking, initiate connection
            selector = Selector.open();
            SocketChannel socketChannel = getSocketChannel();
            // register requires a non-blocking channel, which getSocketChannel guarantees on both
            // the direct and proxied paths.
            SelectionKey key = socketChannel.register(selector, SelectionKey.OP_READ);

            KeyStore keyStore = KeyStoreUtils.initKeyStore();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(KeyStoreUtils.getKeyManagers(keyStore), KeyStoreUtils.getTrustManagers(keyStore),
                secureRandom);

            // Supplies the peer host and port to the engine as hints for the session.
            SSLEngine engine = sslContext.createSSLEngine(host, port);
            engine.setUseClientMode(true);

            // begin handshake
            engine.beginHandshake();

            return new SSLProvider(connectionNumber, key, engine, AsyncSSLProvider.BUFFER_SIZE,
                accountCredentials, userAgent, host, strRes);

        } catch (Exception ex) {
            // Errors while closing are only traced, so the exception wrapped in
            // RemoteTunnelException stays the original failure ex.
            try {
                if (selector != null && selector.isOpen()) {
                    selector.close();
                }
            } catch (IOException ex2) {
                LOGGER.trace("Error closing remote tunnel selector", ex2);
            }
            throw new RemoteTunnelException(strRes.format("remote.tunnel.ssl.error.open"), ex);
        }
    }


    private SocketChannel getSocketChannel() throws Exception {
        Optional<ProxySupplier.Proxy> proxy = proxySupplier.getProxy(new HostAddress(host), port);
        if (proxy.isPresent()) {
            ProxySupplier.Proxy proxySettings = proxy.get();
            final SocketChannel proxySocketChannel = connectThroughProxySocketChannel(proxySettings.hosts(),
                proxySettings.port());
            try {
                // Blocking mode is set while DefaultHttpClient works with the channel's socket,
                // because a channel's socket streams cannot be used in non-blocking mode.
                proxySocketChannel.configureBlocking(true);
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient(proxySocketChannel.socket(), host, port);
                Credentials cred = getCredentials(proxy.get());

                defaultHttpClient.connect(host, port, cred);

                // Switched back to non-blocking so that create can register the channel with the
                // selector.
                proxySocketChannel.configureBlocking(false);

                return proxySocketChannel;
            } catch (ProxyFailedException ex) {
                proxySocketChannel.close();
                Optional<HttpResponseStatus> status = ex.getStatus();
                if (status.isPresent()) {
                    throw new Exception(status.get().getReason());
                } else {
                    throw ex;
                }
            } catch (Exception ex) {
                proxySocketChannel.close();
                throw ex;
            }
        } else {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            return connectSocketChannel(socketAddress);
        }
    }


    /**
     * Returns null when the proxy has no credentials. Otherwise it returns an adapter whose
     * methods forward each call to the supplier's credentials.
     */
    private Credentials getCredentials(ProxySupplier.Proxy proxy) {
        Credentials cred = null;
        if (proxy.credentials().isPresent()) {
            ProxySupplier.Credentials pc = proxy.credentials().get();

            cred = new Credentials() {

                @Override
                public String username() {
                    return pc.username();
                }


                @Override
                public char[] password() {
                    return pc.password();
                }
            };
        }
        return cred;
    }


    /**
     * Tries the proxy addresses in array order and returns the first that connects; the port must
     * lie in 0 to 65535.
     */
    private SocketChannel connectThroughProxySocketChannel(InetAddress[] proxyHosts, int proxyPort) throws IOException {
        Preconditions.checkNotNull(proxyHosts);
        Preconditions.checkArgument(proxyHosts.length > 0);
        Preconditions.checkArgument(proxyPort >= 0 && proxyPort < 65536);

        // Each failed attempt is handed to the accumulator, which is closed when this block exits;
        // the final throw is reached only if that close does not throw first.
        try (ExceptionAccumulator<IOException> failure = new ExceptionAccumulator<>()) {
            for (InetAddress proxyHost : proxyHosts) {
                try {
                    LOGGER.debug("connecting to proxy server {}:{}", proxyHost.getHostAddress(), proxyPort);
                    return connectSocketChannel(new InetSocketAddress(proxyHost, proxyPort));
                } catch (IOException ex) {
                    LOGGER.debug("Failed to connect to proxy server at {}:{}", proxyHost.getHostAddress(), proxyPort);
                    failure.accumulate(ex);
                }
            }
        }
        throw new IllegalStateException();
    }


    /**
     * A new channel is in blocking mode, so connect returns only once the TCP connection is
     * established; the switch to non-blocking comes after that.
     */
    private SocketChannel connectSocketChannel(InetSocketAddress socketAddress) throws IOException {
        SocketChannel socketChannel = SocketChannel.open();
        socketChannel.connect(socketAddress);
        socketChannel.configureBlocking(false);
        // Keep-alive probes the idle tunnel, and TCP_NODELAY sends small TLS records without
        // Nagle's delay.
        socketChannel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
        socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, true);
        return socketChannel;
    }


}
