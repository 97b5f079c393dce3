/*
 * Shared constants naming the keys read from SIMS.ini, connect.ini and FMSConnect.ini, plus those
 * three file names; the parser imports them statically to look keys up.
 */
package com.jalvelio.capita.handlers;

public interface CapitaInfo {
    // SIMS.INI File Definitions
    String SIMS_DB_NAME_KEY = "DatabaseName";
    String SIMS_SERVER_NAME_KEY = "ServerName";
    String SIMS_DB_ATTACH_KEY = "SIMSSQLAppsDirectory";
    String SIMS_SHARED_DIRECTORY_KEY = "SIMSDirectory";
    String SIMS_DOT_NET_DIRECTORY = "SIMSDotNetDirectory";
    String REDIRECT_PATH_KEY = "REDIRECT";
    // connect.ini and FMSConnect.ini definitions
    String FMS_DB_NAME_KEY = "Database";
    String FMS_SERVER_NAME_KEY = "Server";
    String FMS_DB_ATTACH_KEY = "FMSSQLAppsDirectory";
    String SIMS_FILENAME = "SIMS.ini";
    String SIMS_CONNECT_FILENAME = "connect.ini";
    String FMS_CONNECT_FILENAME = "FMSConnect.ini";
    /**
     * A key rather than a file name: the parser looks it up in the loaded map.
     */
    String FMS_CONNECT_Directory = "FinanceDirectory";
}
