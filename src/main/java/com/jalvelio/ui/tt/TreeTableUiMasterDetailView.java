package com.jalvelio.ui.tt;

import java.util.List;

/**
 * The tree of entries beside the details of the active one: the table of its children or a
 * detail view.
 */
public interface TreeTableUiMasterDetailView<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiView {

    /**
     * Selects the entry in the tree and shows its details.
     */
    void navigateTo(T entry);

    void setBusy(boolean busy);

    boolean isEntryExpanded(T entry);

    void showTableContextMenu(int x, int y, List<B> entries);

    void showTreeContextMenu(int x, int y, T entry);

    /**
     * Shows no actions for the active entry.
     */
    void showEmptyPanel();

    /**
     * Shows the add, edit and remove actions for the entry.
     */
    void showEditPanel(T entry);

    /**
     * True when the user said yes.
     */
    boolean confirmAction(TreeTableUiConfirmation confirmation);

    T getActiveTreeEntry();

    /**
     * Shows the details the entry names now, if it is the active one.
     */
    void setDetail(T entry);

    /**
     * Shows the whole tree anew.
     */
    void reload();
}
