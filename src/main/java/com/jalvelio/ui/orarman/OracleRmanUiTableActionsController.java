/*
 * Adds per-node add and edit actions, each with a support check, to the generic tree-table actions
 * controller. The popup layouts ask the check before they show the item.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiTableActionsController;

interface OracleRmanUiTableActionsController
        extends TreeTableUiTableActionsController<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {

    boolean isAddSupported(final OracleRmanUiNode node);

    void add(final OracleRmanUiNode node);

    boolean isEditSupported(final OracleRmanUiNode node);

    void edit(final OracleRmanUiNode node);

}
