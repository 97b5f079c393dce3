/*
 * Pairs writer usage kinds with an integer code and a description, which is the constant name
 * without its prefix. Lookup by code never fails.
 */
package com.jalvelio.vsstypes;

public enum VssUsageType {
    VSS_UT_UNDEFINED(0, "UNDEFINED"),
    VSS_UT_BOOTABLESYSTEMSTATE(1, "BOOTABLESYSTEMSTATE"),
    VSS_UT_SYSTEMSERVICE(2, "SYSTEMSERVICE"),
    VSS_UT_USERDATA(3, "USERDATA"),
    VSS_UT_OTHER(4, "OTHER");

    private final int code;
    private final String description;

    private VssUsageType(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Every code without its own case falls to VSS_UT_OTHER, including 4, negatives and larger
     * values. For example, fromCode(9) returns VSS_UT_OTHER instead of throwing.
     */
    public static VssUsageType fromCode(int code) {
        VssUsageType usage=null;
        switch (code) {
        case 0:
            usage = VssUsageType.VSS_UT_UNDEFINED;
            break;
        case 1:
            usage = VssUsageType.VSS_UT_BOOTABLESYSTEMSTATE;
            break;
        case 2:
            usage = VssUsageType.VSS_UT_SYSTEMSERVICE;
            break;
        case 3:
            usage = VssUsageType.VSS_UT_USERDATA;
            break;
        default:
            usage = VssUsageType.VSS_UT_OTHER;
        }
        return usage;
    }
}
