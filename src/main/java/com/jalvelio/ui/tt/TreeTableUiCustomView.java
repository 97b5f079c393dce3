package com.jalvelio.ui.tt;

import com.jalvelio.ui.UiBusyProperty;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.components.PopupMenuView;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;

/**
 * What a kind of tree-table adds to the generic panel: its tree model, menus, renderer and texts.
 */
public interface TreeTableUiCustomView<C, T, B> {

    @SuppressWarnings("rawtypes")
    TreeTableUiTreeModel createModel(C container);

    void createTreeContextMenu(T entry, PopupMenuView popup, UiBusyProperty busy);

    void createTableContextMenu(List<? extends B> entries, PopupMenuView popup, UiBusyProperty busy);

    TreeCellRenderer createCellRenderer();

    UiText getAddButtonText();
}
