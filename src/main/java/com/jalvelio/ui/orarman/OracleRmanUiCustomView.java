/*
 * Plugs the RMAN types into the generic tree-table view. It supplies the tree model for a
 * container, builds context menus for a tree entry or a table selection, assembles the cell
 * renderer, and names the add button. The controller it receives is passed into every menu layout,
 * so menu actions are carried out by that controller.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiBusyProperty;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.components.PopupMenuView;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.tt.TreeTableUiCustomView;
import com.jalvelio.ui.tt.TreeTableUiTreeModel;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;

class OracleRmanUiCustomView implements TreeTableUiCustomView<OracleRmanUiContainer,
                                              OracleRmanUiTreeEntry,
                                              OracleRmanUiTableEntry> {

    private final StringResource strRes;
    private final OracleRmanUiController controller;
    private final UiImages uiImages;

    OracleRmanUiCustomView(
          StringResource strRes,
          OracleRmanUiController controller,
          UiImages uiImages) {
        this.strRes = strRes;
        this.controller = controller;
        this.uiImages = uiImages;
    }

    @Override
    public TreeTableUiTreeModel createModel(OracleRmanUiContainer container) {
        return new OracleRmanUiTreeModel(container);
    }

    @Override
    public void createTreeContextMenu(
          OracleRmanUiTreeEntry entry,
          PopupMenuView popup,
          UiBusyProperty busy) {
        // The layout is applied as a visitor, so the entry's own type decides which menu items it
        // gets.
        entry.accept(new OracleRmanUiEntryPopupMenuLayout(
              strRes, popup, busy, controller
        ));
    }

    @Override
    public void createTableContextMenu(
          List<? extends OracleRmanUiTableEntry> entries,
          PopupMenuView popup,
          UiBusyProperty busy) {
        // The table layout handles the selection as a whole and is given a per-entry layout to
        // delegate to; generate fills the popup from all selected entries at once.
        OracleRmanUiTablePopupMenuLayout layout = new OracleRmanUiTablePopupMenuLayout(
              strRes, busy, controller,
              popup,
              new OracleRmanUiTableEntryPopupMenuLayout(strRes, popup, busy, controller));
        layout.generate(entries);
    }

    @Override
    public TreeCellRenderer createCellRenderer() {
        // The outer renderer dispatches by entry type through the visitor, sending the container
        // to its renderer and every other node to the node renderer.
        return new OracleRmanUiTreeEntryRenderer(
              new OracleRmanUiTreeEntryRendererVisitor(
                    new OracleRmanUiContainerTreeCellRenderer(strRes, uiImages),
                    new OracleRmanUiNodeTreeCellRenderer(strRes, uiImages)
              ));
    }

    @Override
    public UiText getAddButtonText() {
        return UiText.resource("ui.orarman.add.database");
    }

}
