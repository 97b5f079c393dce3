package com.talrotro.network.uwp;

/**
 * How far the connection of a network profile reaches (Windows NetworkConnectivityLevel).
 */
public enum NetworkConnectivityLevel {
    /**
     * getLevel matches these strings exactly and case-sensitively against the native values.
     */
    NONE("None"),
    LOCAL_ACCESS("LocalAccess"),
    CONSTRAINED_INTERNET_ACCESS("ConstrainedInternetAccess"),
    INTERNET_ACCESS("InternetAccess");

    private final String name;

    NetworkConnectivityLevel(String name) {
        this.name = name;
    }

    /**
     * The level of its Windows name, such as "InternetAccess".
     *
     * @throws IllegalArgumentException for an unknown name
     */
    public static NetworkConnectivityLevel getLevel(String name) {
        // A null or unknown name matches no constant and ends in the IllegalArgumentException
        // below.
        for (NetworkConnectivityLevel level : values()) {
            if (level.name.equals(name)) {
                return level;
            }
        }
        throw new IllegalArgumentException("unknown network connectivity level: " + name);
    }
}
