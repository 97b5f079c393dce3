/*
 * Produces a fixed discovery result of one server on the default host with one SID-typed database.
 * It takes the Oracle home and SID from the caller and every other value from the
 * OracleRmanSettingsBuilder defaults.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.dto.orarman.OracleRmanConnectionType;

import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

public class OracleRmanDiscoveryService {

    private final String host;
    private final String username;
    private final OracleRmanConnectionType connectionType;
    private final String connectionName;
    private final String oracleHome;
    private final String outputDir;
    private final int port;

    public OracleRmanDiscoveryService(String detectedOracleHome, String detectedOracleSid) {
        this.host = OracleRmanSettingsBuilder.DEFAULT_SERVER_HOST;
        this.username = OracleRmanSettingsBuilder.DEFAULT_USERNAME;
        this.connectionType = OracleRmanConnectionType.SID;
        // An empty SID falls back to the default one. A null SID fails here, so callers must pass
        // at least an empty string.
        this.connectionName = detectedOracleSid.isEmpty() ? OracleRmanSettingsBuilder.DEFAULT_SID : detectedOracleSid;
        this.oracleHome = detectedOracleHome;
        this.outputDir = OracleRmanSettingsBuilder.getDefaultDumpDir(oracleHome).toAbsolutePath().toString();
        this.port = OracleRmanSettingsBuilder.DEFAULT_ORACLE_PORT;
    }

    public List<OracleRmanDiscoveredServer> getServers() {
        // port is always the default in this class, so the comparison always gives an empty
        // OptionalInt.
        return Collections.singletonList(new OracleRmanDiscoveredServer(host, Collections.singletonList(new OracleRmanDiscoveredServer.Database(username, connectionType, connectionName, oracleHome, outputDir, port == OracleRmanSettingsBuilder.DEFAULT_ORACLE_PORT ? OptionalInt.empty() : OptionalInt.of(port)))));
    }

}
