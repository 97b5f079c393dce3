package com.jalvelio.shared.app;

/**
 * Build information of the running program.
 */
public class ApplicationInfo {

    private final String longClientVersion;

    public ApplicationInfo(String longClientVersion) {
        this.longClientVersion = longClientVersion;
    }

    /**
     * The full version of the client, as shown in titles.
     */
    public String getLongClientVersion() {
        return longClientVersion;
    }
}
