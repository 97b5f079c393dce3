/*
 * Holds a server's database list, stored and returned as given with no null check or copy, so a
 * null list and an empty one stay distinct for the reader.
 */
package com.jalvelio.dto.orarman;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reply to GET oracle-rman/servers/{serverId}/databases: the configured databases of a server.
 */
public class OracleRmanDatabaseListTransferModel {

    private final List<OracleRmanDatabase> databases;

    @JsonCreator
    public OracleRmanDatabaseListTransferModel(@JsonProperty("databases") List<OracleRmanDatabase> databases) {
        this.databases = databases;
    }

    public List<OracleRmanDatabase> getDatabases() {
        return databases;
    }
}
