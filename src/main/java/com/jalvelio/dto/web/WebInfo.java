package com.jalvelio.dto.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the service tells the UI about itself: the machine it runs on and its version.
 */
public class WebInfo {

    private final WebOsInfo os;
    /**
     * The service's version is passed through as text; nothing here parses or compares it.
     */
    private final String clientVersion;

    @JsonCreator
    public WebInfo(
            @JsonProperty("os") WebOsInfo os,
            @JsonProperty("clientVersion") String clientVersion) {
        this.os = os;
        this.clientVersion = clientVersion;
    }

    public WebOsInfo getOs() {
        return os;
    }

    public String getClientVersion() {
        return clientVersion;
    }
}
