package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * System selection item rules.
 */
public enum SystemSelectionItemRuleType {
    /**
     * The item should be excluded.
     */
    EXCLUSION("exclusion");

    /**
     * The only accepted JSON value is "exclusion"; any other value fails when read.
     */
    private final String value;

    SystemSelectionItemRuleType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

}
