package com.jalvelio.common.system;

/**
 * The version of an operating system, with its build where the system names one.
 */
public class OsVersion {

    private final String version;
    private final String build;

    public OsVersion(String version) {
        // Without a build, the build is an empty string rather than null.
        this(version, "");
    }

    public OsVersion(String version, String build) {
        this.version = version;
        this.build = build;
    }

    public String getVersion() {
        return version;
    }
}
