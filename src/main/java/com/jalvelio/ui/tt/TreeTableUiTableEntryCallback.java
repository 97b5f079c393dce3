package com.jalvelio.ui.tt;

/**
 * Told when the state of an entry changed.
 */
public interface TreeTableUiTableEntryCallback<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    /**
     * Receives the E value, not the tree or table entry that holds it.
     */
    void onStateChanged(E entry);
}
