/*
 * Connection target of host, port and NetAuthCredentials, held in final fields, that Jackson can
 * read and write. Both constructors pass through the validating one, so every instance has a
 * non-empty host, a port from 0 to 65535 and non-null credentials.
 */
package com.jalvelio.orarman.interop;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class TnsConnectionInfo {

    private final String host;
    private final int port;
    private final NetAuthCredentials netAuthCredentials;

    /**
     * Defaults to the IPv4 loopback address and port 1521 and still goes through the same checks,
     * so null credentials are rejected here too.
     */
    public TnsConnectionInfo(NetAuthCredentials netAuthCredentials) {
        this("127.0.0.1", 1521, netAuthCredentials);
    }

    /**
     * Jackson builds instances here. With its default settings, a JSON object without a port
     * yields 0, which the range check accepts, while a missing host or missing credentials fails.
     */
    @JsonCreator
    public TnsConnectionInfo(@JsonProperty("host") String host,
                             @JsonProperty("port") int port,
                             @JsonProperty("netAuthCredentials") NetAuthCredentials netAuthCredentials) {
        if (host == null || host.isEmpty()){
            throw new IllegalArgumentException("host must be specified");
        }

        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("port must be in range 0 - 65535");
        }

        if (netAuthCredentials == null) {
            throw new IllegalArgumentException("netAuthCredentials must be specified");
        }

        this.host = host;
        this.port = port;
        this.netAuthCredentials = netAuthCredentials;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public NetAuthCredentials getNetAuthCredentials() {
        return netAuthCredentials;
    }

    @Override
    public String toString() {
        return "TnsConnectionInfo{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", netAuthCredentials=" + netAuthCredentials +
                '}';
    }
}
