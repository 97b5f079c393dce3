/*
 * Reply to the server list call, split into two lists of OracleRmanServer: one for servers in the
 * settings and one for servers found on this machine. Each server carries its databases as the
 * nested Database type. Database repeats the connection fields of OracleRmanDatabase but has no
 * name, password, error or tablespaces, so no password is part of this reply. Both lists are
 * stored as given.
 */
package com.jalvelio.dto.orarman;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.OptionalInt;

/**
 * Reply to GET oracle-rman/servers: the servers of the settings and the servers found on this
 * machine.
 */
public class OracleRmanServerListTransferModel {

    /**
     * Nothing in this class merges or deduplicates the two lists, so the same host can appear in
     * both.
     */
    private final List<OracleRmanServer> configuredServers;
    private final List<OracleRmanServer> discoveredServers;

    @JsonCreator
    public OracleRmanServerListTransferModel(
            @JsonProperty("configuredServers") List<OracleRmanServer> configuredServers,
            @JsonProperty("discoveredServers") List<OracleRmanServer> discoveredServers) {
        this.configuredServers = configuredServers;
        this.discoveredServers = discoveredServers;
    }

    public List<OracleRmanServer> getConfiguredServers() {
        return configuredServers;
    }

    public List<OracleRmanServer> getDiscoveredServers() {
        return discoveredServers;
    }

    /**
     * The connection details of a database; no password.
     */
    public static class Database {

        private final String username;
        /**
         * connectionType tells whether connectionName holds a SID or a service name.
         */
        private final OracleRmanConnectionType connectionType;
        private final String connectionName;
        private final String oracleHome;
        private final String outputPath;
        /**
         * Unlike the other fields, port is optional and may be empty.
         */
        private final OptionalInt port;

        @JsonCreator
        public Database(
                @JsonProperty("username") String username,
                @JsonProperty("connectionType") OracleRmanConnectionType connectionType,
                @JsonProperty("connectionName") String connectionName,
                @JsonProperty("oracleHome") String oracleHome,
                @JsonProperty("outputPath") String outputPath,
                @JsonProperty("port") OptionalInt port) {
            this.username = username;
            this.connectionType = connectionType;
            this.connectionName = connectionName;
            this.oracleHome = oracleHome;
            this.outputPath = outputPath;
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public OracleRmanConnectionType getConnectionType() {
            return connectionType;
        }

        public String getConnectionName() {
            return connectionName;
        }

        public String getOracleHome() {
            return oracleHome;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public OptionalInt getPort() {
            return port;
        }
    }
}
