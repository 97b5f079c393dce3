package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * System selection node rules.
 */
public enum SystemSelectionNodeRuleType {
    /**
     * The rule is inherited.
     */
    INHERITED("inherited"),
    /**
     * The node should be excluded.
     */
    EXCLUSION("exclusion");

    /**
     * Has only inherited and exclusion, fewer than the standard node rules.
     */
    private final String value;

    SystemSelectionNodeRuleType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

}
