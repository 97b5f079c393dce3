/*
 * Holds the state of one network connection profile: its name, how far it reaches, how its traffic
 * is charged, and its roaming and data-limit flags. The values are stored as given and never
 * change after construction.
 */
package com.talrotro.network.uwp;

/**
 * The network connection profile that the host connects to the internet through.
 */
public class ConnectionProfile {

    private final String profileName;
    /**
     * NetworkConnectivityLevel.getLevel turns a Windows name such as "InternetAccess" into this
     * value and throws IllegalArgumentException for a name it doesn't know.
     */
    private final NetworkConnectivityLevel connectivityLevel;
    private final CostType costType;
    private final boolean roaming;
    /**
     * overDataLimit and approachingDataLimit are separate flags, and nothing here ties one to the
     * other.
     */
    private final boolean overDataLimit;
    private final boolean approachingDataLimit;

    public ConnectionProfile(String profileName, NetworkConnectivityLevel connectivityLevel, CostType costType,
                             boolean roaming, boolean overDataLimit, boolean approachingDataLimit) {
        this.profileName = profileName;
        this.connectivityLevel = connectivityLevel;
        this.costType = costType;
        this.roaming = roaming;
        this.overDataLimit = overDataLimit;
        this.approachingDataLimit = approachingDataLimit;
    }

    public String getProfileName() {
        return profileName;
    }

    public NetworkConnectivityLevel getConnectivityLevel() {
        return connectivityLevel;
    }

    public CostType getCostType() {
        return costType;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public boolean isOverDataLimit() {
        return overDataLimit;
    }

    public boolean isApproachingDataLimit() {
        return approachingDataLimit;
    }
}
