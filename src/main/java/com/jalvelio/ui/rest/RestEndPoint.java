package com.jalvelio.ui.rest;

import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * Where the UI finds the service: the base URI that REST paths are appended to, as
 * "base + /path", so the base has no trailing slash.
 */
public interface RestEndPoint {

    /**
     * The base URI with no trailing slash, so a REST path starting with '/' can be appended as it
     * is.
     */
    String getBaseUri();

    /**
     * Forgets the base URI found so far, so the next call finds it anew.
     */
    void resetBaseUri();

    /**
     * True for a service on another machine, which is reached through TLS.
     */
    boolean isRemote();

    /**
     * An end point that stays at the given service URL. It is remote unless its host is a
     * loopback address.
     */
    static RestEndPoint fixed(URI serviceUrl) {
        String text = serviceUrl.toString();
        String baseUri = text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
        boolean remote;
        try {
            // The host is resolved once, when the end point is made, so an unknown host fails here
            // with UncheckedIOException and not on the first call.
            remote = !InetAddress.getByName(serviceUrl.getHost()).isLoopbackAddress();
        } catch (UnknownHostException e) {
            throw new UncheckedIOException(e);
        }
        return new RestEndPoint() {
            @Override
            public String getBaseUri() {
                return baseUri;
            }

            @Override
            public void resetBaseUri() {
                // The URL was given; there is nothing to find again.
            }

            @Override
            public boolean isRemote() {
                return remote;
            }
        };
    }
}
