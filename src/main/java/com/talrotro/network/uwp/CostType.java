package com.talrotro.network.uwp;

/**
 * How the traffic of a connection is charged (Windows NetworkCostType).
 */
public enum CostType {
    /**
     * UwpNetworkService looks these up by the upper-cased native string, so the names must stay
     * upper case.
     */
    UNKNOWN,
    UNRESTRICTED,
    FIXED,
    VARIABLE
}
