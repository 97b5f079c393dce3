package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One module as the UI shows it: what was found of it on this machine and what the user set,
 * without passwords, and whether the account's licence covers the feature.
 */
public class CapitaTransferModel {

    private final CapitaModule module;
    private final boolean licensed;
    private final CapitaBaseModuleModel base;
    /**
     * Stored as given; its credentials must be cleared beforehand, for example with
     * withCredentials(null), to keep passwords out.
     */
    private final CapitaUserModuleModel user;

    /**
     * Nothing is copied or defaulted: base and user stay null when absent.
     */
    @JsonCreator
    public CapitaTransferModel(@JsonProperty("module") CapitaModule module, @JsonProperty("licensed") boolean licensed,
                               @JsonProperty("base") CapitaBaseModuleModel base,
                               @JsonProperty("user") CapitaUserModuleModel user) {
        this.module = module;
        this.licensed = licensed;
        this.base = base;
        this.user = user;
    }

    public CapitaModule getModule() {
        return module;
    }

    public boolean isLicensed() {
        return licensed;
    }

    /**
     * Null when nothing of the module was found.
     */
    public CapitaBaseModuleModel getBase() {
        return base;
    }

    /**
     * Null when the user set nothing for the module.
     */
    public CapitaUserModuleModel getUser() {
        return user;
    }
}
