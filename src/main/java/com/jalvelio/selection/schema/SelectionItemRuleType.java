package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Selection item rules.
 */
public enum SelectionItemRuleType {
    /**
     * The item is included.
     */
    INCLUSION("inclusion"),
    /**
     * The item is excluded.
     */
    EXCLUSION("exclusion");

    /**
     * This text, not the constant name, is what is written to and read from the JSON.
     */
    private final String value;

    SelectionItemRuleType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

}
