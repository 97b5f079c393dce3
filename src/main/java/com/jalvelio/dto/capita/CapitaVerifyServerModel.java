/*
 * Request to check a server before it is saved: the parent's id, module, server, login and
 * optional password, plus an optional dump folder, all bound from JSON by the creator and passed
 * up through super.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.UUID;

/**
 * A server to check before it is saved, with the folder its dumps are to go to.
 */
public class CapitaVerifyServerModel extends CapitaSqlServerModel {

    private final String dumpPath;

    @JsonCreator
    public CapitaVerifyServerModel(@JsonProperty("id") UUID id, @JsonProperty("capitaModule") CapitaModule capitaModule,
                                   @JsonProperty("server") String server, @JsonProperty("username") String username,
                                   @JsonProperty("password") String password, @JsonProperty("dumpPath") String dumpPath) {
        super(id, capitaModule, server, username, password);
        this.dumpPath = dumpPath;
    }

    /**
     * Empty when the request carried no dumpPath or a null one.
     */
    public Optional<String> getDumpPath() {
        return Optional.ofNullable(dumpPath);
    }
}
