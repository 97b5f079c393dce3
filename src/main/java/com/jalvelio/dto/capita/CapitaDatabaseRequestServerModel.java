/*
 * Binds a database request's server from JSON and passes all five values unchanged to
 * CapitaSqlServerModel; it adds no state of its own.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * A server whose databases are asked for.
 */
public class CapitaDatabaseRequestServerModel extends CapitaSqlServerModel {

    /**
     * Jackson needs the creator on this class itself, since constructors are not inherited.
     */
    @JsonCreator
    public CapitaDatabaseRequestServerModel(@JsonProperty("id") UUID id,
                                            @JsonProperty("capitaModule") CapitaModule capitaModule,
                                            @JsonProperty("server") String server,
                                            @JsonProperty("username") String username,
                                            @JsonProperty("password") String password) {
        super(id, capitaModule, server, username, password);
    }
}
