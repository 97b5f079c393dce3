/*
 * Immutable record of one tablespace as its server reported it, carried in OracleRmanDatabase's
 * tableSpaces list. Status, contents and allocType stay raw strings with no enum or check, so any
 * value the server gave passes through unchanged.
 */
package com.jalvelio.dto.orarman;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Transfer model of a tablespace of a configured database, as its server reported it.
 */
public class OracleRmanTableSpace {

    private final String name;
    private final String status;
    private final String contents;
    private final String allocType;
    /**
     * logging is a primitive boolean, so a JSON body without it binds as false.
     */
    private final boolean logging;

    @JsonCreator
    public OracleRmanTableSpace(
            @JsonProperty("name") String name,
            @JsonProperty("status") String status,
            @JsonProperty("contents") String contents,
            @JsonProperty("allocType") String allocType,
            @JsonProperty("logging") boolean logging) {
        this.name = name;
        this.status = status;
        this.contents = contents;
        this.allocType = allocType;
        this.logging = logging;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getContents() {
        return contents;
    }

    public String getAllocType() {
        return allocType;
    }

    public boolean isLogging() {
        return logging;
    }
}
