package com.jalvelio.ui.tt;

/**
 * An entry shown both in the tree and as a row of its parent's table.
 */
public interface TreeTableUiNode<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiTreeEntry<E, T, B>, TreeTableUiTableEntry<E, T, B> {
}
