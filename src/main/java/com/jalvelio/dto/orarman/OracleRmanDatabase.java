package com.jalvelio.dto.orarman;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Transfer model of a database: what the UI sends to add or edit one, and what the service
 * answers. The name is the instance name the server reported, empty in a request; the password
 * only travels from the UI to the service, and an absent one keeps the stored password on an edit.
 */
public class OracleRmanDatabase {

    /**
     * Why a database can't be backed up as it is.
     */
    public enum Error {
        /**
         * Inside this class, Error means this enum, not java.lang.Error; write the full name for
         * the latter.
         */
        CREDENTIALS_REQUIRED,
        OFFLINE,
        ARCHIVE_LOG_MODE_REQUIRED,
        BACKUP_FAILED
    }

    private final Optional<String> name;
    private final String username;
    /**
     * Optional, so an absent password, which keeps the stored one on an edit, can be told apart
     * from a given one.
     */
    private final Optional<String> password;
    private final OracleRmanConnectionType connectionType;
    private final String connectionName;
    private final String oracleHome;
    private final String outputPath;
    /**
     * Empty when no port was set, which is not the same as port 0.
     */
    private final OptionalInt port;
    /**
     * Empty when the database can be backed up as it is.
     */
    private final Optional<Error> error;
    private final List<OracleRmanTableSpace> tableSpaces;

    @JsonCreator
    public OracleRmanDatabase(
            @JsonProperty("name") Optional<String> name,
            @JsonProperty("username") String username,
            @JsonProperty("password") Optional<String> password,
            @JsonProperty("connectionType") OracleRmanConnectionType connectionType,
            @JsonProperty("connectionName") String connectionName,
            @JsonProperty("oracleHome") String oracleHome,
            @JsonProperty("outputPath") String outputPath,
            @JsonProperty("port") OptionalInt port,
            @JsonProperty("error") Optional<Error> error,
            @JsonProperty("tableSpaces") List<OracleRmanTableSpace> tableSpaces) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.connectionType = connectionType;
        this.connectionName = connectionName;
        this.oracleHome = oracleHome;
        this.outputPath = outputPath;
        this.port = port;
        this.error = error;
        // Lists and Optionals are stored as given: nothing is copied, and a null argument stays
        // null.
        this.tableSpaces = tableSpaces;
    }

    public Optional<String> getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public Optional<String> getPassword() {
        return password;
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

    public Optional<Error> getError() {
        return error;
    }

    public List<OracleRmanTableSpace> getTableSpaces() {
        return tableSpaces;
    }
}
