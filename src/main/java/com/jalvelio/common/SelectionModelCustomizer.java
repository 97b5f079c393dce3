package com.jalvelio.common;

import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.file.FeatureFileSelections;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;

/**
 * Modify the behavior of Basic Selection Model for scanning of various data sources.
 */
public interface SelectionModelCustomizer {

    /**
     * Apply a set of customizations to the given editor and return a resulting FeatureFileSelections.
     *
     * @param editor Standard Basic Selection Model.
     * @return FeatureFileSelections for the given editor.
     */
    FeatureFileSelections apply(BasicLayeredSelectionModelEditor editor);

    /**
     * No-op customizer: it wraps the editor unchanged as an internal feature selection. Use it
     * where a customizer is required but no changes are wanted.
     */
    static SelectionModelCustomizer empty() {
        return editor -> new FeatureFileSelections(FeatureType.INTERNAL_FEATURE, editor);
    }
}
