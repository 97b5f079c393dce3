package com.jalvelio.dto.credentials;

/**
 * The kind of server stored credentials are for.
 */
public enum CredentialsType {
    /**
     * The only kind of stored credentials this enum allows.
     */
    ORACLE_RMAN
}
