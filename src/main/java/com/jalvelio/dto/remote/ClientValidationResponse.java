package com.jalvelio.dto.remote;

/**
 * The outcome of checking a remote (tunnelled) request's credentials and client version.
 */
public enum ClientValidationResponse {
    /**
     * VALID_REQUEST is the one success. Each other constant names the check that failed, so a new
     * check needs its own constant.
     */
    VALID_REQUEST,
    INVALID_CREDENTIALS,
    INVALID_ACCOUNT_GUID,
    INVALID_VERSION,
    INVALID_ACCESS_TYPE
}
