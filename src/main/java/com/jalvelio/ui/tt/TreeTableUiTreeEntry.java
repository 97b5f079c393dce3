package com.jalvelio.ui.tt;

import java.util.List;

/**
 * An entry of the tree, whose children are loaded from the service when asked for.
 */
public interface TreeTableUiTreeEntry<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiEntry<E, T, B>, TreeTableUiEntryWithDetail {

    /**
     * The children shown in the tree.
     */
    List<? extends T> getTreeChildren();

    /**
     * Typed by the common supertype, so it can hold both tree children and table rows.
     */
    List<? extends TreeTableUiEntry<E, T, B>> getChildren();

    /**
     * The children shown as rows of the table.
     */
    List<? extends B> getTableChildren();

    boolean isLeaf();

    void loading();

    /**
     * Receives the rows as table entries, not as tree entries.
     */
    void loaded(List<B> children);

    void unload();

    /**
     * Takes the child off the entry.
     */
    void forget(B child);

    TreeTableUiSelectionStateModel getStateModel();
}
