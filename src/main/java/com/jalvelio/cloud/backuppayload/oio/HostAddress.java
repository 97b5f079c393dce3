package com.jalvelio.cloud.backuppayload.oio;

/**
 * A host name or address as the user or server gave it, unresolved.
 */
public class HostAddress {

    private final String host;

    public HostAddress(String host) {
        // Kept as text. No lookup happens here, so building one never blocks.
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
