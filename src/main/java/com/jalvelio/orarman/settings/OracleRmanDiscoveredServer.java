/*
 * Value types for what discovery reports: a server host with its databases, and for each database
 * the user name, connection type and name, Oracle home, output path and an optional port.
 * OracleRmanDiscoveryService builds them. All fields are final, and equality is field by field,
 * with database lists compared element by element in order.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.dto.orarman.OracleRmanConnectionType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;

public class OracleRmanDiscoveredServer {

    private final String host;
    private final List<Database> databases;

    OracleRmanDiscoveredServer(String host, List<Database> databases) {
        this.host = host;
        // A null list becomes the shared immutable empty list, so getDatabases never returns null,
        // but adding to that result throws UnsupportedOperationException.
        this.databases = databases == null ? Collections.emptyList() : databases;
    }

    public String getHost() {
        return host;
    }

    public List<Database> getDatabases() {
        return databases;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OracleRmanDiscoveredServer)) return false;
        OracleRmanDiscoveredServer that = (OracleRmanDiscoveredServer) o;
        return Objects.equals(host, that.host) &&
                Objects.equals(databases, that.databases);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, databases);
    }

    @Override
    public String toString() {
        return "OracleRmanDiscoveredServer{" +
                "host='" + host + '\'' +
                ", databases=" + databases +
                '}';
    }

    /**
     * Has no name field; a database here is identified only by its connection settings and user.
     */
    public static class Database {
        private final String username;
        private final OracleRmanConnectionType connectionType;
        private final String connectionName;
        private final String oracleHome;
        private final String outputPath;
        /**
         * OracleRmanDiscoveryService leaves this empty when the port equals the default Oracle
         * port, so empty stands for the default rather than for unknown.
         */
        private final OptionalInt port;

        public Database(String username, OracleRmanConnectionType connectionType, String connectionName, String oracleHome, String outputPath, OptionalInt port) {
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

        /**
         * All six fields count, so two databases with the same connection details but different
         * user names are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Database)) return false;
            Database database = (Database) o;
            return Objects.equals(port, database.port) &&
                    Objects.equals(username, database.username) &&
                    connectionType == database.connectionType &&
                    Objects.equals(connectionName, database.connectionName) &&
                    Objects.equals(oracleHome, database.oracleHome) &&
                    Objects.equals(outputPath, database.outputPath);
        }

        /**
         * Leaves out username, which stays consistent with equals because equal objects still
         * agree on the five hashed fields. Entries that differ only by user name share a hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(connectionType, connectionName, oracleHome, outputPath, port);
        }

        @Override
        public String toString() {
            return "Database{" +
                    "username=" + username +
                    ", connectionType=" + connectionType +
                    ", connectionName='" + connectionName + '\'' +
                    ", oracleHome='" + oracleHome + '\'' +
                    ", outputPath='" + outputPath + '\'' +
                    ", port=" + port +
                    '}';
        }
    }
}
