/*
 * Table controller for backup entries that can be bound to one view type. It also declares
 * navigation to a backup tree entry.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiTableController;
import com.jalvelio.ui.tt.TreeTableUiView;

interface OracleRmanUiTableController<View extends TreeTableUiView>
        extends OracleRmanUiTableActionsController,
                TreeTableUiTableController<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {

    void setView(View view);

    @Override
    void navigateTo(final OracleRmanUiTreeEntry entry);

}
