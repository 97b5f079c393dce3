package com.jalvelio.dto.keyring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The content of keyring.json: the settings key, Base64 encoded, and who provided it.
 */
public class KeyModel {

    private final String provider;
    private final String secret;

    @JsonCreator
    public KeyModel(@JsonProperty("provider") String provider, @JsonProperty("secret") String secret) {
        this.provider = provider;
        this.secret = secret;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Base64 text, not the key bytes; decode it before use and encode a new key before storing it.
     */
    public String getSecret() {
        return secret;
    }
}
