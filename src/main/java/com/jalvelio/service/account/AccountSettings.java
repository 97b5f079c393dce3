package com.jalvelio.service.account;

import com.jalvelio.dto.account.Account.Licence;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The account server's answer to GET /api/client/settings: the account's licences and the
 * settings it sets on the client (keys of the service's setting store).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountSettings {

    private final List<Licence> licences;
    private final Map<String, String> settings;

    @JsonCreator
    public AccountSettings(
            @JsonProperty("Licences") List<Licence> licences,
            @JsonProperty("Settings") Map<String, String> settings) {
        // A missing or null "Licences" or "Settings" in the JSON becomes an empty collection, so
        // the getters never return null. A list or map that is given is kept as passed, not
        // copied.
        this.licences = licences != null ? licences : Collections.emptyList();
        this.settings = settings != null ? settings : Collections.emptyMap();
    }

    public List<Licence> getLicences() {
        return licences;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
