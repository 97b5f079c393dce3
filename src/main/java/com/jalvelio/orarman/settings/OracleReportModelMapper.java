/*
 * Turns on-disk settings objects into report models whose names are paths joined with the platform
 * separator, such as Oracle/db1/ORCL/USERS on Unix. Mapping a server maps each of its databases,
 * and each database maps its tablespaces. Database and tablespace names are found by scanning
 * onDiskServers for an equal object, so every object passed in must equal one held there field for
 * field. Otherwise an OracleConfigurationCorruptedException with a localized message is thrown and
 * the whole mapping stops.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.common.Pair;
import com.jalvelio.common.StringResource;
import com.jalvelio.service.report.ReportUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class OracleReportModelMapper {

    private final List<OracleRmanOnDiskSettings.Server> onDiskServers;
    private final StringResource strRes;

    OracleReportModelMapper(List<OracleRmanOnDiskSettings.Server> onDiskServers, StringResource strRes) {
        this.onDiskServers = onDiskServers;
        this.strRes = strRes;
    }

    /**
     * The server name needs no lookup because the host comes straight from the argument; only its
     * databases are searched.
     */
    ServerReportModel map(OracleRmanOnDiskSettings.Server server) {
        return new ServerReportModel(transformServerName(server.getHost()), transformDatabases(server.getDatabases()));
    }

    /**
     * The first server in list order that holds an equal database supplies the host prefix.
     * errorPresent is read from the Optional, so getError must not return null.
     */
    DatabaseReportModel map(OracleRmanOnDiskSettings.Database database) {
        return onDiskServers.stream()
                .flatMap(server -> getDatabaseName(server, database))
                .findFirst()
                .map(dbName -> new DatabaseReportModel(dbName, database.getConnectionType(),
                        database.getConnectionName(), database.getOracleHome(),
                        database.getOutputPath(), database.getPort(),
                        database.getError().isPresent(), ReportUtils.getEnumName(database.getError()), transformTablespaces(database.getTableSpaces())))
                .orElseThrow(() -> new OracleConfigurationCorruptedException(
                        strRes.format(
                                "selection.report.generation.oracle.could.not.find.database",
                                database.getName())));

    }

    /**
     * Status is read before the search, so a null status fails even when the tablespace would be
     * found. For example, ONLINE gives false with the text online, and OFFLINE gives true with
     * offline.
     */
    TablespaceReportModel map(OracleRmanOnDiskSettings.TableSpace tableSpace) {
        Pair<Boolean, String> errorResult = processTableSpaceError(tableSpace.getStatus());
        return onDiskServers.stream()
                .flatMap(server -> getTablespaceName(server, tableSpace))
                .findFirst()
                .map(tableSpaceName -> new TablespaceReportModel(tableSpaceName, errorResult.getLeft(), errorResult.getRight(),
                        tableSpace.getContents(), tableSpace.getAllocType(), tableSpace.isLogging()))
                .orElseThrow(() -> new OracleConfigurationCorruptedException(
                        strRes.format(
                                "selection.report.generation.oracle.could.not.find.table.space",
                                tableSpace.getName())));
    }

    private List<DatabaseReportModel> transformDatabases(List<OracleRmanOnDiskSettings.Database> databases) {
        return databases.stream()
                .map(this::map)
                .collect(Collectors.toList());
    }

    private List<TablespaceReportModel> transformTablespaces(List<OracleRmanOnDiskSettings.TableSpace> tableSpaces) {
        return tableSpaces.stream()
                .map(this::map)
                .collect(Collectors.toList());
    }

    /**
     * Yields the name once for each equal database on that server, and the caller keeps only the
     * first.
     */
    private Stream<String> getDatabaseName(OracleRmanOnDiskSettings.Server server, OracleRmanOnDiskSettings.Database database) {
        return server.getDatabases().stream()
                .filter(db -> db.equals(database))
                .map(selectedDatabase -> transformDatabaseName(server.getHost(), selectedDatabase.getName()));
    }

    /**
     * The prefix comes from the server and database where the equal tablespace sits. An identical
     * tablespace under two databases therefore takes the first one's path.
     */
    private Stream<String> getTablespaceName(OracleRmanOnDiskSettings.Server server, OracleRmanOnDiskSettings.TableSpace tableSpace) {
        return server.getDatabases().stream()
                .flatMap(database -> database.getTableSpaces().stream()
                        .filter(tableSpace::equals)
                        .map(selectedTableSpace -> transformTableSpaceName(server.getHost(), database.getName(), tableSpace.getName())));
    }

    /**
     * Any status other than online, in any letter case, counts as an error, and the lowercased
     * status becomes the error text.
     */
    private Pair<Boolean, String> processTableSpaceError(String status) {
        return Pair.of(!status.equalsIgnoreCase("online"), status.toLowerCase());
    }

    private String transformTableSpaceName(String serverName, String dbName, String tableSpaceName) {
        return transformDatabaseName(serverName, dbName).concat(File.separator).concat(tableSpaceName);
    }

    private String transformDatabaseName(String serverName, String dbName) {
        return transformServerName(serverName).concat(File.separator).concat(dbName);
    }

    private String transformServerName(String serverName) {
        return "Oracle"
                .concat(File.separator)
                .concat(serverName);
    }

}
