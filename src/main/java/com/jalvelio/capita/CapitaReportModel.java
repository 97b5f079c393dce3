package com.jalvelio.capita;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A row of the Capita section of the selection report: a server with its selected databases.
 */
public class CapitaReportModel {

    private final String serverName;
    private final List<String> databaseNames;

    public CapitaReportModel(String serverName, List<String> databaseNames) {
        this.serverName = serverName;
        // The list is copied, so later changes to the caller's list do not reach the report row.
        // ImmutableList.copyOf also throws on a null name.
        this.databaseNames = ImmutableList.copyOf(databaseNames);
    }

    public String getServerName() {
        return serverName;
    }

    public List<String> getDatabaseNames() {
        return databaseNames;
    }
}
