/*
 * Report row for one database, held in final fields: display name, connection details, optional
 * port, an error flag with its text, and its tablespace rows. OracleReportModelMapper fills it
 * from an on-disk database, and the getters hand the stored values back unchanged, including the
 * list itself.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.dto.orarman.OracleRmanConnectionType;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;

public class DatabaseReportModel {
    private final String name;
    private final OracleRmanConnectionType connectionType;
    private final String connectionName;
    private final String oracleHome;
    private final String outputPath;
    private final OptionalInt port;
    /**
     * Kept apart from error: the mapper sets this flag from whether the on-disk error Optional is
     * present, while error holds the text ReportUtils derives from that same Optional.
     */
    private final boolean errorPresent;
    private final String error;
    private final List<TablespaceReportModel> tableSpaces;

    /**
     * Package-private and without checks, so any field, the list included, may be null if the
     * caller passes null.
     */
    DatabaseReportModel(String name, OracleRmanConnectionType connectionType, String connectionName, String oracleHome, String outputPath, OptionalInt port, boolean errorPresent, String error, List<TablespaceReportModel> tableSpaces) {
        this.name = name;
        this.connectionType = connectionType;
        this.connectionName = connectionName;
        this.oracleHome = oracleHome;
        this.outputPath = outputPath;
        this.port = port;
        this.errorPresent = errorPresent;
        this.error = error;
        this.tableSpaces = tableSpaces;
    }

    public String getError() {
        return error;
    }

    public boolean isErrorPresent() {
        return errorPresent;
    }

    public String getName() {
        return name;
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

    public List<TablespaceReportModel> getTableSpaces() {
        return tableSpaces;
    }

    /**
     * Compares seven fields and leaves out errorPresent and tableSpaces. Two models that differ
     * only in their tablespace rows, for example one with two rows and one with none, are
     * therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DatabaseReportModel)) return false;
        DatabaseReportModel that = (DatabaseReportModel) o;
        return Objects.equals(name, that.name) &&
                connectionType == that.connectionType &&
                Objects.equals(connectionName, that.connectionName) &&
                Objects.equals(oracleHome, that.oracleHome) &&
                Objects.equals(outputPath, that.outputPath) &&
                Objects.equals(port, that.port) &&
                Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        // The fields that equals compares, so equal models have equal hash codes.
        return Objects.hash(name, connectionType, connectionName, oracleHome, outputPath, port, error);
    }
}
