/*
 * The controller contract for the RMAN view, combining table actions, tree actions and the generic
 * tree-table controller typed to this package's container and entry types.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiController;

interface OracleRmanUiController extends OracleRmanUiTableController<OracleRmanUiView>,
                                         OracleRmanUiTreeActionsController,
                                         TreeTableUiController<OracleRmanUiView, OracleRmanUiContainer,
                                               OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {
}
