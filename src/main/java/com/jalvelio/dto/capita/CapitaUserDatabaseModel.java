/*
 * Immutable record of one database the user picked for backup, kept in a CapitaUserServerModel's
 * database list; Jackson sets all three fields once through the creator, and they are only read
 * afterwards.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * A database the user selected for backup; offline when its server no longer offers it.
 */
public class CapitaUserDatabaseModel {

    private final UUID id;
    private final String name;
    private final boolean offline;

    @JsonCreator
    public CapitaUserDatabaseModel(@JsonProperty("id") UUID id, @JsonProperty("name") String name,
                                   @JsonProperty("offline") boolean offline) {
        this.id = id;
        this.name = name;
        // offline is a primitive boolean, so a JSON body without the field binds as false, meaning
        // online.
        this.offline = offline;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOffline() {
        return offline;
    }
}
