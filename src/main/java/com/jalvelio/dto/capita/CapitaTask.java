package com.jalvelio.dto.capita;

/**
 * The steps of a Capita request, each reported with its own outcome.
 */
public enum CapitaTask {
    READ_JSON,
    WRITE_JSON,
    TRANSFER_MODEL,
    AUTHENTICATION,
    SQL_CONNECTION,
    DATABASE_RETRIEVAL,
    /**
     * Dump location and SIMS folder checks are separate steps with separate outcomes.
     */
    DUMP_LOCATION_VALIDATION,
    DIRECTORY_VALIDATION
}
