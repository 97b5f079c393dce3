/*
 * Describes the database to dump: the server and database names, network credentials, TNS
 * connection, Oracle home, dump root, RMAN file service and the tablespaces to include. DumpCloser
 * reads the Oracle home, credentials and file service from it to run cleanup. The dump root is
 * wrapped in a DumpPath at construction, so callers get a DumpPath from getDumpRoot and can
 * resolve the folder for a server and database from it. All other values are stored and returned
 * as given, with no validation.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.orarman.RmanDumpFileService;
import com.jalvelio.orarman.interop.NetAuthCredentials;
import com.jalvelio.orarman.interop.TnsConnection;

import java.nio.file.Path;
import java.util.List;

public class DumpSource {
    private final String serverName;
    private final String databaseName;
    private final NetAuthCredentials netAuthCredentials;
    private final TnsConnection tnsConnection;
    private final Path oracleHome;
    private final DumpPath dumpRoot;
    private final RmanDumpFileService rmanDumpFileService;
    /**
     * The list is kept as passed, so changes made by the caller after construction show through
     * getTablespacesToBackup.
     */
    private final List<String> tablespacesToBackup;


    public DumpSource(
            String serverName,
            String databaseName,
            NetAuthCredentials netAuthCredentials,
            TnsConnection tnsConnection,
            Path oracleHome,
            Path dumpRoot,
            RmanDumpFileService rmanDumpFileService,
            List<String> tablespacesToBackup) {
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.netAuthCredentials = netAuthCredentials;
        this.tnsConnection = tnsConnection;
        this.oracleHome = oracleHome;
        // Wrapped here once so that every caller of getDumpRoot shares the same DumpPath and its
        // encoding rules.
        this.dumpRoot = new DumpPath(dumpRoot);
        this.rmanDumpFileService = rmanDumpFileService;
        this.tablespacesToBackup = tablespacesToBackup;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public NetAuthCredentials getNetAuthCredentials() {
        return netAuthCredentials;
    }

    public TnsConnection getTnsConnection() {
        return tnsConnection;
    }

    public Path getOracleHome() {
        return oracleHome;
    }

    public DumpPath getDumpRoot() {
        return dumpRoot;
    }

    public List<String> getTablespacesToBackup() {
        return tablespacesToBackup;
    }

    public RmanDumpFileService getRmanDumpFileService() {
        return rmanDumpFileService;
    }
}
