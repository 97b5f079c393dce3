package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Selection node rules.
 */
public enum SelectionNodeRuleType {
    /**
     * The rule is inherited.
     */
    INHERITED("inherited"),
    /**
     * The item is included.
     */
    INCLUSION("inclusion"),
    /**
     * The item is excluded.
     */
    EXCLUSION("exclusion"),
    /**
     * The contents of the node are excluded.
     */
    EXCLUDE_CONTENTS("excludeContents");

    /**
     * This text is the JSON form; "excludeContents" is camel case, unlike the other values.
     */
    private final String value;

    SelectionNodeRuleType(String v) {
        value = v;
    }

    @JsonValue
    public String value() {
        return value;
    }

}
