package com.jalvelio.network;

import com.jalvelio.dto.remote.ClientValidationResponse;

/**
 * The remote-access policy of tunnelled requests: {@link #DENY_ALL} while no remote-access password
 * is set, else the password a remote request must give.
 */
class RemoteAccessCheck {

    static final RemoteAccessCheck DENY_ALL = new RemoteAccessCheck(null);

    private final String password;

    private RemoteAccessCheck(String password) {
        this.password = password;
    }

    /**
     * The check of the remote-access password setting; an empty one denies all.
     */
    static RemoteAccessCheck forPassword(String password) {
        return password == null || password.isEmpty() ? DENY_ALL : new RemoteAccessCheck(password);
    }

    /**
     * DENY_ALL answers every caller with INVALID_ACCESS_TYPE; otherwise only an exact,
     * case-sensitive match passes, and a null password gets INVALID_CREDENTIALS.
     */
    ClientValidationResponse check(String password) {
        if (this.password == null) {
            return ClientValidationResponse.INVALID_ACCESS_TYPE;
        }
        return this.password.equals(password)
                ? ClientValidationResponse.VALID_REQUEST
                : ClientValidationResponse.INVALID_CREDENTIALS;
    }
}
