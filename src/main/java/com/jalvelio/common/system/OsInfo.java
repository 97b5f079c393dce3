package com.jalvelio.common.system;

/**
 * What the operating system of this machine is: its name, variant, version, a description for
 * people and the processor architecture.
 */
public class OsInfo {

    private final String osName;
    private final OsVariant osVariant;
    private final OsVersion osVersion;
    private final String description;
    private final String arch;

    /**
     * Every argument is stored as given; none is checked for null or empty.
     */
    public OsInfo(String osName, OsVariant osVariant, OsVersion osVersion, String description, String arch) {
        this.osName = osName;
        this.osVariant = osVariant;
        this.osVersion = osVersion;
        this.description = description;
        this.arch = arch;
    }

    public OsVariant getOsVariant() {
        return osVariant;
    }

    public OsVersion getOsVersion() {
        return osVersion;
    }
}
