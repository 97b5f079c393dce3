/*
 * Settings tree that Jackson reads from and writes to disk: a list of servers, each with
 * databases, each database with tablespaces, plus a selection model. Missing lists become empty
 * ones. Every nested class has value equality over all its fields, which OracleReportModelMapper
 * uses to find a database or tablespace among the servers. Database's fields are final, and it
 * changes only by copying through tableSpaces(...) and error(...). The top-level selection model
 * is the one field that can be replaced in place.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.dto.orarman.OracleRmanConnectionType;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.selection.schema.SelectionModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * Applies to this top-level class: servers and selectionModel are written even when null. The
 * nested classes are not covered by this annotation.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class OracleRmanOnDiskSettings {

    private final List<Server> servers;
    /**
     * Not final, so setSelectionModel can swap it after construction; it may also be null when the
     * JSON holds null for it.
     */
    private SelectionModel selectionModel;

    @JsonCreator
    public OracleRmanOnDiskSettings(@JsonProperty("servers") List<Server> servers,
                                    @JsonProperty("selectionModel") SelectionModel selectionModel) {
        // Null becomes the immutable empty list, unlike the mutable lists Server and Database use,
        // so servers cannot be added through getServers on such an instance.
        this.servers = servers == null ? Collections.emptyList() : servers;
        this.selectionModel = selectionModel;
    }

    /**
     * Supplies a fresh empty SelectionModel instead of null, so an instance built this way always
     * has one to read.
     */
    public OracleRmanOnDiskSettings(List<Server> servers) {
        this(servers, new SelectionModel());
    }

    public List<Server> getServers() {
        return servers;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    @Override
    public String toString() {
        return "OracleRmanOnDiskSettings{" +
                "servers=" + servers +
                ", selectionModel=" + selectionModel +
                '}';
    }

    public static class Server {

        private final String host;
        private final List<Database> databases;

        @JsonCreator
        public Server(@JsonProperty("host") String host, @JsonProperty("databases") List<Database> databases) {
            this.host = host;
            // A null list becomes a new mutable Guava ArrayList, so databases can be appended
            // through getDatabases later.
            this.databases = databases == null ? Lists.newArrayList() : databases;
        }

        public String getHost() {
            return host;
        }

        public List<Database> getDatabases() {
            return databases;
        }

        /**
         * Compares the host and the database lists element by element in order, so two servers
         * with the same databases in a different order are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Server)) return false;
            Server server = (Server) o;
            return Objects.equals(host, server.host) &&
                    Objects.equals(databases, server.databases);
        }

        @Override
        public int hashCode() {
            return Objects.hash(host, databases);
        }

        @Override
        public String toString() {
            return "Server{" +
                    "host='" + host + '\'' +
                    ", databases=" + databases +
                    '}';
        }
    }

    /**
     * One database entry: name, the id of its credentials, connection details, output owner and
     * mode, optional port, optional error and tablespaces. All fields are final, and the copy
     * methods return a new instance with one field replaced.
     */
    public static class Database {

        private final String name;
        private final UUID credentialsId;
        private final OracleRmanConnectionType connectionType;
        private final String connectionName;
        private final String oracleHome;
        private final String outputPath;
        private final String outputPosixOwner;
        private final String outputPosixMode;
        private final OptionalInt port;
        private final Optional<OracleRmanDatabase.Error> error;
        private final List<TableSpace> tableSpaces;

        /**
         * Each parameter carries a JSON name, which lets Jackson use this constructor to build
         * instances. name and credentialsId are marked required, while the other values are taken
         * as given, with no defaulting except for tableSpaces.
         */
        public Database(@JsonProperty(value = "name", required = true) String name,
                        @JsonProperty(value = "credentialsId", required = true) UUID credentialsId,
                        @JsonProperty("connectionType") OracleRmanConnectionType connectionType,
                        @JsonProperty("connectionName") String connectionName,
                        @JsonProperty("oracleHome") String oracleHome,
                        @JsonProperty("outputPath") String outputPath,
                        @JsonProperty("outputPosixOwner") String outputPosixOwner,
                        @JsonProperty("outputPosixMode") String outputPosixMode,
                        @JsonProperty("port") OptionalInt port,
                        @JsonProperty("error") Optional<OracleRmanDatabase.Error> error,
                        @JsonProperty("tableSpaces") List<TableSpace> tableSpaces) {

            this.name = name;
            this.credentialsId = credentialsId;
            this.connectionType = connectionType;
            this.connectionName = connectionName;
            this.oracleHome = oracleHome;
            this.outputPath = outputPath;
            this.outputPosixOwner = outputPosixOwner;
            this.outputPosixMode = outputPosixMode;
            this.port = port;
            this.error = error;
            // Only the tablespace list is defaulted, to a new mutable list. port and error stay
            // null if passed null, and then getError returns null rather than an empty Optional.
            this.tableSpaces = tableSpaces == null ? Lists.newArrayList() : tableSpaces;
        }

        public String getName() {
            return name;
        }

        public UUID getCredentialsId() {
            return credentialsId;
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

        /**
         * Left out of written JSON when null or empty, so settings without an owner or mode carry
         * no key for them.
         */
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        public String getOutputPosixOwner() {
            return outputPosixOwner;
        }

        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        public String getOutputPosixMode() {
            return outputPosixMode;
        }

        public OptionalInt getPort() {
            return port;
        }

        public List<TableSpace> getTableSpaces() {
            return tableSpaces;
        }

        /**
         * Copy with only the tablespace list changed. It runs through the constructor, so null
         * becomes an empty list, and the original is left untouched.
         */
        public Database tableSpaces(List<TableSpace> tableSpaces) {
            return new Database(name, credentialsId, connectionType, connectionName, oracleHome, outputPath, outputPosixOwner, outputPosixMode, port, error, tableSpaces);
        }

        public Optional<OracleRmanDatabase.Error> getError() {
            return error;
        }

        /**
         * Copy with only the error changed. Because error takes part in equals, the copy no longer
         * equals the original once the error differs, which matters to the mapper's lookup by
         * equality.
         */
        public Database error(Optional<OracleRmanDatabase.Error> error) {
            return new Database(name, credentialsId, connectionType, connectionName, oracleHome, outputPath, outputPosixOwner, outputPosixMode, port, error, tableSpaces);
        }

        /**
         * All eleven fields count, tablespaces included in list order, so an entry is found only
         * by an exact match of its whole content.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Database)) return false;
            Database database = (Database) o;
            return Objects.equals(name, database.name) &&
                    Objects.equals(credentialsId, database.credentialsId) &&
                    connectionType == database.connectionType &&
                    Objects.equals(connectionName, database.connectionName) &&
                    Objects.equals(oracleHome, database.oracleHome) &&
                    Objects.equals(outputPath, database.outputPath) &&
                    Objects.equals(outputPosixOwner, database.outputPosixOwner) &&
                    Objects.equals(outputPosixMode, database.outputPosixMode) &&
                    Objects.equals(port, database.port) &&
                    Objects.equals(error, database.error) &&
                    Objects.equals(tableSpaces, database.tableSpaces);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, credentialsId, connectionType, connectionName, oracleHome, outputPath, outputPosixOwner, outputPosixMode, port, error, tableSpaces);
        }

        @Override
        public String toString() {
            return "Database{" +
                    "name='" + name + '\'' +
                    ", credentialsId=" + credentialsId +
                    ", connectionType=" + connectionType +
                    ", connectionName='" + connectionName + '\'' +
                    ", oracleHome='" + oracleHome + '\'' +
                    ", outputPath='" + outputPath + '\'' +
                    ", outputPosixOwner='" + outputPosixOwner + '\'' +
                    ", outputPosixMode='" + outputPosixMode + '\'' +
                    ", port=" + port +
                    ", error=" + error +
                    ", tableSpaces=" + tableSpaces +
                    '}';
        }
    }

    /**
     * One tablespace as stored. The report mapper compares its status string against online,
     * ignoring case, to decide whether it is in error.
     */
    public static class TableSpace {

        private final String name;
        private final String status;
        private final String contents;
        private final String allocType;
        private final boolean logging;

        /**
         * logging is a primitive, so with Jackson's default settings a JSON object without it
         * gives false rather than failing.
         */
        @JsonCreator
        public TableSpace(@JsonProperty("name") String name,
                          @JsonProperty("status") String status,
                          @JsonProperty("contents") String contents,
                          @JsonProperty("allocType") String allocType,
                          @JsonProperty("logging") boolean logging) {
            this.name = name;
            this.status = status;
            this.contents = contents;
            this.allocType = allocType;
            this.logging = logging;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getContents() {
            return contents;
        }

        public String getAllocType() {
            return allocType;
        }

        public boolean isLogging() {
            return logging;
        }

        /**
         * Has no owner field, so tablespaces with identical values in two different databases are
         * equal, and a lookup by equality returns whichever is met first.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TableSpace)) return false;
            TableSpace that = (TableSpace) o;
            return logging == that.logging &&
                    Objects.equals(name, that.name) &&
                    Objects.equals(status, that.status) &&
                    Objects.equals(contents, that.contents) &&
                    Objects.equals(allocType, that.allocType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, status, contents, allocType, logging);
        }
    }

}
