package com.jalvelio.shared.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where the service's local web server listens; the content of webserver.json.
 */
public class WebServerAddress {

    private final String host;
    private final int port;

    @JsonCreator
    public WebServerAddress(
            @JsonProperty("host") String host,
            @JsonProperty("port") int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
