package com.jalvelio.dto.credentials;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user name with its password, for logging in to a server.
 */
public class CredentialsModel {

    private final String username;
    private final String password;

    @JsonCreator
    public CredentialsModel(@JsonProperty("username") String username, @JsonProperty("password") String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is masked so that instances can be logged.
     */
    @Override
    public String toString() {
        // The mask has a fixed length, so the log shows nothing of the password, not even its
        // length or whether one is set.
        return "CredentialsModel{username='" + username + "', password=****}";
    }
}
