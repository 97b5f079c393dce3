package com.jalvelio.ui.tt;

import com.jalvelio.ui.images.UiImage;

/**
 * What the panel asks of its controller: V is the view, C the root container.
 */
public interface TreeTableUiController<V extends TreeTableUiMasterDetailView<E, T, B>, C extends TreeTableUiTreeEntry<E, T, B>,
        E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiTableController<E, T, B>, TreeTableUiTableActionsController<E, T, B> {

    void setView(V view);

    /**
     * Shows the container and loads its children.
     */
    void init(C container);

    void select(T entry);

    void expand(T entry);

    void collapse(T entry);

    boolean canExpand(T entry);

    boolean isEditEntrySupported();

    void add(T entry);

    UiShowMode canAdd(T entry);

    void edit(T entry);

    UiShowMode canEdit(T entry);

    /**
     * Remove forgets the entry.
     */
    UiShowMode canRemove(T entry);

    UiImage getTabIcon(C container);

    void showTreeContextMenu(int x, int y, T entry);

    /**
     * Shows the actions the entry offers.
     */
    void setControls(T entry);

    boolean isFiltersSupported();
}
