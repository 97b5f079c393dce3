package com.jalvelio.dto.capita;

/**
 * The SIMS folders the user may select for backup, with the folder a standard install uses.
 */
public enum CapitaDirectoryId {
    SIMS_SHARED("SIMS shared directory", "C:\\SIMS"),
    SIMS_DOT_NET("SIMS .net directory", "C:\\Program Files\\SIMS\\SIMS .net");

    private final String displayName;
    /**
     * Used when the user's folder model has no path; Windows paths, with the backslashes escaped
     * for Java.
     */
    private final String defaultPath;

    CapitaDirectoryId(String displayName, String defaultPath) {
        this.displayName = displayName;
        this.defaultPath = defaultPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultPath() {
        return defaultPath;
    }
}
