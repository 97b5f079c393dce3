/*
 * Holds one server's name and its database report models; the list is stored and returned as
 * given, so callers that prune databases modify this model's own list.
 */
package com.jalvelio.orarman.settings;

import java.util.List;

public class ServerReportModel {
    private final String serverName;
    private final List<DatabaseReportModel> databases;

    ServerReportModel(String serverName, List<DatabaseReportModel> databases) {
        this.serverName = serverName;
        this.databases = databases;
    }

    public String getServerName() {
        return serverName;
    }

    public List<DatabaseReportModel> getDatabases() {
        return databases;
    }
}
