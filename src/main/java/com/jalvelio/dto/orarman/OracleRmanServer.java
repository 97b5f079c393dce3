/*
 * One server keyed by its host, with its databases' connection details as
 * OracleRmanServerListTransferModel.Database, which has no password field; lists of these make up
 * both halves of the server list reply.
 */
package com.jalvelio.dto.orarman;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Transfer model of a server by its host, with the connection details of its databases.
 */
public class OracleRmanServer {

    private final String host;
    private final List<OracleRmanServerListTransferModel.Database> databases;

    @JsonCreator
    public OracleRmanServer(
            @JsonProperty("host") String host,
            @JsonProperty("databases") List<OracleRmanServerListTransferModel.Database> databases) {
        this.host = host;
        // The databases list is kept as given, without a copy or null check.
        this.databases = databases;
    }

    public String getHost() {
        return host;
    }

    public List<OracleRmanServerListTransferModel.Database> getDatabases() {
        return databases;
    }
}
