package com.jalvelio.ui.model;

import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;

/**
 * Adds the rules that include what the user has not decided, where the service includes it by
 * default.
 */
public interface IncludeAllStrategy {

    /**
     * Puts the default rules into the editor, which holds nothing else.
     */
    void apply(BasicLayeredSelectionModelEditor defaults);
}
