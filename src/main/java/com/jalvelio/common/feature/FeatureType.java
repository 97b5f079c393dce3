package com.jalvelio.common.feature;

/**
 * The features of the client. The id is the number of the feature's licence; the name is the
 * feature's internal name, used in reports.
 */
public enum FeatureType {
    /**
     * Ids are licence numbers and names appear in reports, so neither may change for an existing
     * feature.
     */
    INTERNAL_FEATURE(0, "internal"),
    ORACLE_RMAN(1, "oracle-rman"),
    CAPITA(2, "capita"),
    MOBILE_ACCESS(3, "mobile-access");

    private final int id;
    private final String name;

    FeatureType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
