/*
 * Pairs provider kinds with integer codes so that a numeric value can be turned back into a
 * constant.
 */
package com.jalvelio.vsstypes;

public enum VssProviderType {
    VSS_PROV_UNKNOWN(0),
    VSS_PROV_SYSTEM(1),
    VSS_PROV_SOFTWARE(2),
    VSS_PROV_HARDWARE(3),
    VSS_PROV_FILESHARE(4);

    private final int code;

    private VssProviderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 0 to 4 resolve, so fromCode(4) is VSS_PROV_FILESHARE; any other code throws
     * IllegalStateException.
     */
    public static VssProviderType fromCode(int code) {
        for (VssProviderType s : VssProviderType.values()) {
            if (s.code == code) {
                return s;
            }
        }

        throw new IllegalStateException("unknown provider type: " + code);
    }
}
