package com.jalvelio.ui.tt;

/**
 * What a toggle of table rows cycles through: their inclusion, their exclusion, or both.
 */
public enum TreeTableUiToggleMode {
    INCLUDE,
    EXCLUDE,
    /**
     * Only the space key uses ALL; clicks use INCLUDE or EXCLUDE.
     */
    ALL
}
