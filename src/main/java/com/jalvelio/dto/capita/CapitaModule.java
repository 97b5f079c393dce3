package com.jalvelio.dto.capita;

/**
 * The Capita products whose databases the feature backs up.
 */
public enum CapitaModule {
    SIMS("SIMS"),
    FMS("FMS"),
    DISCOVER("Discover");

    /**
     * Display text only. JSON keys use the constant names, so renaming a constant breaks saved
     * settings.
     */
    private final String logMsg;

    CapitaModule(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * The product's name, as logs and reports show it.
     */
    public String getLogMsg() {
        return logMsg;
    }
}
