package com.jalvelio.ui.tt;

/**
 * Told of every change of the entries of a tree.
 */
public interface TreeTableUiTreeCallback<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiTreeEntryCallback<E, T, B>, TreeTableUiTableEntryCallback<E, T, B> {
}
