/*
 * Pairs a feature type with the layered selection model editor that holds its selections. Both
 * references are fixed at construction and returned exactly as given, with no copying or null
 * checks, so callers share the same editor instance.
 */
package com.jalvelio.common.file;

import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;

public class FeatureFileSelections {
    private final FeatureType featureType;
    private final BasicLayeredSelectionModelEditor selectionModelEditor;

    public FeatureFileSelections(FeatureType featureType, BasicLayeredSelectionModelEditor selectionModelEditor) {
        this.featureType = featureType;
        this.selectionModelEditor = selectionModelEditor;
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    public BasicLayeredSelectionModelEditor getSelectionModelEditor() {
        return selectionModelEditor;
    }
}
