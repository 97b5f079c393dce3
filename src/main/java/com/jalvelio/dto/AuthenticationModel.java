package com.jalvelio.dto;

import com.jalvelio.dto.credentials.CredentialsModel;

import java.util.Optional;

/**
 * The login to a server, once its password is known.
 */
public class AuthenticationModel {

    private final CredentialsModel credentials;

    public AuthenticationModel(CredentialsModel credentials) {
        this.credentials = credentials;
    }

    /**
     * Empty when constructed with null credentials, which lets a login carry none.
     */
    public Optional<CredentialsModel> getCredentials() {
        return Optional.ofNullable(credentials);
    }
}
