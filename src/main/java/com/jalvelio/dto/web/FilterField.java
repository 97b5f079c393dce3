package com.jalvelio.dto.web;

/**
 * The field of a name filter that an error is about.
 */
public enum FilterField {
    /**
     * These are the map keys in FilterErrorInfo, written by constant name. Renaming one changes
     * those keys.
     */
    NAME,
    SPEC
}
