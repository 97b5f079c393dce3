package com.jalvelio.orarman.settings;

import com.google.common.collect.Lists;
import com.sun.jna.Platform;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Always builds settings with a single server on the default host and no databases.
 */
public class OracleRmanSettingsBuilder {

    private static final String DEFAULT_LOCAL_COPY_DIRECTORY_NAME = "orarman-dump";

    // Default settings for a typical localhost oracle installation
    static final String DEFAULT_SERVER_HOST = "localhost";
    public static final String DEFAULT_USERNAME = "sys";
    
    
    static final String DEFAULT_SID = "XE";
    public static final int DEFAULT_ORACLE_PORT = 1521;

    private final String host;

    public OracleRmanSettingsBuilder() {
        this.host = DEFAULT_SERVER_HOST;
        // initialize defaults
        setDefaults();
    }

    /**
     * Sets nothing; it returns the builder so calls can be chained.
     */
    public OracleRmanSettingsBuilder setDefaults() {

        return this;
    }

    public OracleRmanOnDiskSettings build() {
        OracleRmanOnDiskSettings.Server server = new OracleRmanOnDiskSettings.Server(
                host,
                Lists.newArrayList()
        );

        return new OracleRmanOnDiskSettings(Collections.singletonList(server));
    }

    /**
     * Returns the default local dump directory as follows:
     * 1. On Windows:
     * - if <code>oracleHome</code> is null or empty:
     * Returns <code>%SystemDrive%</code>\<i>DEFAULT_LOCAL_COPY_DIRECTORY_NAME</i>
     * - otherwise:
     * Returns <i>oracleHome</i>\database
     * 2. On Linux:
     * - if <code>oracleHome</code> is null or empty:
     * Returns /<i>DEFAULT_LOCAL_COPY_DIRECTORY_NAME</i>
     * - otherwise:
     * Returns <i>oracleHome</i>/dbs
     */
    static Path getDefaultDumpDir(final String oracleHome) {
        // When no Oracle home is given, for example null or "", on Windows the root comes from the
        // SystemDrive environment variable; if that is unset, Paths.get throws a
        // NullPointerException.
        if (oracleHome == null || oracleHome.isEmpty()) {
            // Any platform other than Linux takes the Windows branch.
            String root = Platform.isLinux() ? "/" : System.getenv("SystemDrive");

            return Paths.get(root).resolve(DEFAULT_LOCAL_COPY_DIRECTORY_NAME);
        }

        String subFolder = Platform.isLinux() ? "dbs" : "database";

        return Paths.get(oracleHome).resolve(subFolder);
    }
}
