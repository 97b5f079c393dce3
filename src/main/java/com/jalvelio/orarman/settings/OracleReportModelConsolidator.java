/*
 * Bundle of report lists grouped as included, excluded and unselected, plus a profiled flag. It
 * uses the server, database and tablespace model types that OracleReportModelMapper produces. The
 * package-private constructor stores every list as given, with no null checks or copies, and each
 * getter returns that same list. A change made through one getter is therefore seen by every other
 * holder of the list.
 */
package com.jalvelio.orarman.settings;

import java.util.List;

public class OracleReportModelConsolidator {
    private final List<ServerReportModel> includedServer;
    private final List<DatabaseReportModel> includedDatabases;
    private final List<TablespaceReportModel> includedTablespaces;
    private final List<ServerReportModel> excludedServer;
    private final List<DatabaseReportModel> excludedDatabases;
    private final List<TablespaceReportModel> excludedTablespaces;
    /**
     * Holds servers only; no unselected database or tablespace lists exist alongside it.
     */
    private final List<ServerReportModel> unselectedServers;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private final boolean profiled;

    /**
     * Argument order matches the field order. The three server lists share one type, as do the
     * database lists and the tablespace lists, so swapped arguments still compile.
     */
    OracleReportModelConsolidator(List<ServerReportModel> includedServer,
                                  List<DatabaseReportModel> includedDatabases,
                                  List<TablespaceReportModel> includedTablespaces,
                                  List<ServerReportModel> excludedServer,
                                  List<DatabaseReportModel> excludedDatabases,
                                  List<TablespaceReportModel> excludedTablespaces,
                                  List<ServerReportModel> unselectedServers,
                                  boolean profiled) {
        this.includedServer = includedServer;
        this.includedDatabases = includedDatabases;
        this.includedTablespaces = includedTablespaces;
        this.excludedServer = excludedServer;
        this.excludedDatabases = excludedDatabases;
        this.excludedTablespaces = excludedTablespaces;
        this.unselectedServers = unselectedServers;
        this.profiled = profiled;
    }

    public List<ServerReportModel> getIncludedServer() {
        return includedServer;
    }

    public List<DatabaseReportModel> getIncludedDatabases() {
        return includedDatabases;
    }

    public List<TablespaceReportModel> getIncludedTablespaces() {
        return includedTablespaces;
    }

    public List<ServerReportModel> getExcludedServer() {
        return excludedServer;
    }

    public List<DatabaseReportModel> getExcludedDatabases() {
        return excludedDatabases;
    }

    public List<TablespaceReportModel> getExcludedTablespaces() {
        return excludedTablespaces;
    }

    public List<ServerReportModel> getUnselectedServers() {
        return unselectedServers;
    }

    public boolean isProfiled() {
        return profiled;
    }
}
