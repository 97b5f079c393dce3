package com.jalvelio.dto.capita;

import com.jalvelio.dto.credentials.CredentialsModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * A SQL Server as the user set it: the login, the folder SQL Server writes the dumps to, and the
 * databases selected on it. A server found through the module's install has no name of its own:
 * it takes the name of the found server with the same id.
 */
public class CapitaUserServerModel {

    private final UUID id;
    private final String server;
    private final CredentialsModel credentials;
    private final String dumpPath;
    private final List<CapitaUserDatabaseModel> databases;

    @JsonCreator
    public CapitaUserServerModel(@JsonProperty("id") UUID id, @JsonProperty("server") String server,
                                 @JsonProperty("credentials") CredentialsModel credentials,
                                 @JsonProperty("dumpPath") String dumpPath,
                                 @JsonProperty("databases") List<CapitaUserDatabaseModel> databases) {
        this.id = id;
        this.server = server;
        this.credentials = credentials;
        this.dumpPath = dumpPath;
        this.databases = databases == null ? ImmutableList.of() : ImmutableList.copyOf(databases);
    }

    public UUID getId() {
        return id;
    }

    /**
     * Empty for a server found through the module's install; the found server with the same id
     * then gives the name.
     */
    public Optional<String> getServer() {
        return Optional.ofNullable(server);
    }

    /**
     * Null when the server has no login set.
     */
    public CredentialsModel getCredentials() {
        return credentials;
    }

    public Optional<String> getDumpPath() {
        return Optional.ofNullable(dumpPath);
    }

    public List<CapitaUserDatabaseModel> getDatabases() {
        return databases;
    }

    /**
     * Returns a new model and leaves this one as it is. Passing null drops the login.
     */
    public CapitaUserServerModel withCredentials(CredentialsModel credentials) {
        return new CapitaUserServerModel(id, server, credentials, dumpPath, databases);
    }

    /**
     * The databases are copied into a new immutable list; null gives an empty one.
     */
    public CapitaUserServerModel withDatabases(List<CapitaUserDatabaseModel> databases) {
        return new CapitaUserServerModel(id, server, credentials, dumpPath, databases);
    }
}
