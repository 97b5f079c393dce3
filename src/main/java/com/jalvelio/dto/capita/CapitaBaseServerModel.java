/*
 * Holds one found server, its id, name and databases, as an immutable value that Jackson builds
 * through the annotated constructor.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

/**
 * A SQL Server that a module's install names, with the module's database on it.
 */
public class CapitaBaseServerModel {

    private final UUID id;
    private final String server;
    private final List<CapitaBaseDatabaseModel> databases;

    @JsonCreator
    public CapitaBaseServerModel(@JsonProperty("id") UUID id, @JsonProperty("server") String server,
                                 @JsonProperty("databases") List<CapitaBaseDatabaseModel> databases) {
        this.id = id;
        this.server = server;
        // A missing databases property gives null, stored as an empty list; any other list is
        // copied, so the caller's later changes don't show, and a null element makes the copy
        // throw.
        this.databases = databases == null ? ImmutableList.of() : ImmutableList.copyOf(databases);
    }

    public UUID getId() {
        return id;
    }

    public String getServer() {
        return server;
    }

    public List<CapitaBaseDatabaseModel> getDatabases() {
        return databases;
    }
}
