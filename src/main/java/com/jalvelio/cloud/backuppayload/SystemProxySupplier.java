/*
 * Asks the runtime's default ProxySelector for the proxies of an https URL to the target host and
 * port, and returns the first HTTP proxy whose host resolves, with all its addresses and no
 * credentials. A host that cannot form a URI, direct connections, SOCKS proxies and unresolvable
 * proxies give no proxy.
 */
package com.jalvelio.cloud.backuppayload;

import com.jalvelio.cloud.backuppayload.oio.HostAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The proxy the Java runtime chooses for an https URL of the host (the https.proxyHost and
 * https.proxyPort system properties, or the system's proxy settings with
 * java.net.useSystemProxies). Such proxies carry no credentials.
 */
@Component
public class SystemProxySupplier implements ProxySupplier {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemProxySupplier.class);

    @Override
    public Optional<Proxy> getProxy(HostAddress target, int port) {
        URI uri;
        try {
            // The https scheme makes the selector apply the https proxy settings rather than the
            // http ones.
            uri = new URI("https", null, target.getHost(), port, null, null, null);
        } catch (URISyntaxException e) {
            LOGGER.debug("No proxy lookup for {}", target.getHost(), e);
            return Optional.empty();
        }
        for (java.net.Proxy proxy : ProxySelector.getDefault().select(uri)) {
            if (proxy.type() == java.net.Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                try {
                    return Optional.of(new Proxy(InetAddress.getAllByName(address.getHostString()), address.getPort(),
                            Optional.empty()));
                } catch (UnknownHostException e) {
                    // An unresolvable proxy is skipped so that the selector's next candidate is
                    // tried.
                    LOGGER.warn("Cannot resolve the proxy {}", address.getHostString(), e);
                }
            }
        }
        return Optional.empty();
    }
}
