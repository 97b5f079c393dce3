package com.jalvelio.dto.capita;

import java.util.Optional;
import java.util.UUID;

/**
 * A request about one SQL Server of a module, with the login to use. Without a password, the
 * one stored for the server with the same id is used.
 */
public abstract class CapitaSqlServerModel {

    private final UUID id;
    private final CapitaModule capitaModule;
    private final String server;
    private final String username;
    private final String password;

    /**
     * Nothing is checked here; any field may be null, as the JSON left it.
     */
    protected CapitaSqlServerModel(UUID id, CapitaModule capitaModule, String server, String username, String password) {
        this.id = id;
        this.capitaModule = capitaModule;
        this.server = server;
        this.username = username;
        this.password = password;
    }

    public UUID getId() {
        return id;
    }

    public CapitaModule getCapitaModule() {
        return capitaModule;
    }

    public String getServer() {
        return server;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Empty when no password was sent; the stored one is then looked up by id.
     */
    public Optional<String> getPassword() {
        return Optional.ofNullable(password);
    }
}
