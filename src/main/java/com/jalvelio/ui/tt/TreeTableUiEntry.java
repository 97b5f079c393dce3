package com.jalvelio.ui.tt;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.ui.model.TreeUiRule;

/**
 * An entry of a tree-table: E is the common type of the entries, T that of the entries shown in
 * the tree and B that of the rows of the table. An entry caches its selection rule until its state
 * is reset.
 */
public interface TreeTableUiEntry<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    /**
     * Null for the root.
     */
    T getParent();

    TreePath getPath();

    TreeUiRule getRule();

    /**
     * Forgets the cached rules of the entry, of all beneath it and of those above it, whose
     * images tell what lies beneath them.
     */
    void resetState();

    /**
     * Forgets the cached rule of this entry only.
     */
    void resetStateLocal();

    /**
     * Hangs the entry below the parent, reporting its changes to the callback; null and null take
     * it off the tree.
     */
    void treeAttach(T parent, TreeTableUiTreeCallback<E, T, B> callback);
}
