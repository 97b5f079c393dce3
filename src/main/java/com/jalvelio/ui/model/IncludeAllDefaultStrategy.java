package com.jalvelio.ui.model;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;

import java.util.function.BooleanSupplier;

/**
 * Includes the whole tree at the lowest layer when asked to, as the service does for a feature
 * that is included by default; every other layer still overrides it.
 */
public class IncludeAllDefaultStrategy implements IncludeAllStrategy {

    private final BooleanSupplier shouldIncludeAll;
    private final TreePath rootPath;

    public IncludeAllDefaultStrategy(BooleanSupplier shouldIncludeAll, TreePath rootPath) {
        this.shouldIncludeAll = shouldIncludeAll;
        this.rootPath = rootPath;
    }

    @Override
    public void apply(BasicLayeredSelectionModelEditor defaults) {
        // The supplier is asked on every call rather than once at construction, so each apply
        // follows its current answer.
        if (shouldIncludeAll.getAsBoolean()) {
            // This covers the whole tree at the lowest layer, so any rule the other layers hold on
            // a node still decides that node.
            defaults.getLayerEditor(Authority.TertiaryFeature).includeNode(rootPath);
        }
    }
}
