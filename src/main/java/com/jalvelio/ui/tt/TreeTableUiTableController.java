/*
 * Declares the callbacks a tree-table's table makes into its controller: navigating to a tree or
 * table entry, tooltips, the context menu and toggling rows.
 */
package com.jalvelio.ui.tt;

import com.jalvelio.ui.UiText;

import java.util.List;

/**
 * What the table asks of its controller.
 */
public interface TreeTableUiTableController<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    void navigateTo(T entry);

    void navigateTo(B entry);

    UiText getToolTipText(B entry);

    void showTableContextMenu(int x, int y, List<B> entries);

    void toggle(List<B> entries, TreeTableUiToggleMode mode);
}
