package com.jalvelio.cloud.backuppayload;

import com.jalvelio.cloud.backuppayload.oio.HostAddress;

import java.net.InetAddress;
import java.util.Optional;

/**
 * Tells through which HTTP proxy, if any, a storage platform host is reached.
 */
public interface ProxySupplier {

    /**
     * An empty result means the host is reached without a proxy.
     */
    Optional<Proxy> getProxy(HostAddress target, int port);

    /**
     * An HTTP proxy: its addresses, tried in order, its port and its credentials if it needs any.
     */
    record Proxy(InetAddress[] hosts, int port, Optional<Credentials> credentials) {
    }

    /**
     * A record with an array compares the password by reference, not by content.
     */
    record Credentials(String username, char[] password) {
    }
}
