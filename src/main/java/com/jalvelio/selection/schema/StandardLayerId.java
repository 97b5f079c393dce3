package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Standard layer IDs.
 */
public enum StandardLayerId {

    /**
     * The Shadow Copy Feature selection layer.
     */
    SHADOW_COPY_FEATURE("shadow_copy_feature"),

    /**
     * The system selection layer.
     */
    SYSTEM("system"),

    /**
     * The primary feature selection layer.
     */
    PRIMARY_FEATURE("primary_feature"),

    /**
     * The secondary feature selection layer.
     */
    SECONDARY_FEATURE("secondary_feature"),

    /**
     * The profile selection layer.
     */
    PROFILE("profile"),

    /**
     * The user selection layer.
     */
    USER("user"),

    /**
     * The tertiary feature selection layer.
     */
    TERTIARY_FEATURE("tertiary_feature");

    /**
     * These strings are the JSON form; renaming one breaks the matching serialized layers.
     */
    private final String value;

    StandardLayerId(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

}
