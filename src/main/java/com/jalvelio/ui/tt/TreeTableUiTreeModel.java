package com.jalvelio.ui.tt;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The Swing model of a tree of entries.
 */
public interface TreeTableUiTreeModel<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeModel {

    /**
     * The Swing path from the root to the entry.
     */
    TreePath getEntryPath(T entry);
}
