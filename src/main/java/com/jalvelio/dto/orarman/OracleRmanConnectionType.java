package com.jalvelio.dto.orarman;

/**
 * How a database is named when connecting: by its SID or by its service name.
 */
public enum OracleRmanConnectionType {
    SID,
    /**
     * Decides whether connectionName holds a SID or a service name.
     */
    SERVICE_NAME
}
