package com.jalvelio.ui.tt;

/**
 * Told when the children of a tree entry changed.
 */
public interface TreeTableUiTreeEntryCallback<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    /**
     * The index is the child's position among the entry's tree children after the insert.
     */
    void onChildInserted(T entry, int index, T child);

    /**
     * The tree child at the index was removed.
     */
    void onChildRemoved(T entry, int index);

    void onStructureChanged(T entry);
}
