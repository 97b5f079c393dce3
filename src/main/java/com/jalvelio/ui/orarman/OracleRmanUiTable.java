/*
 * Specialises the generic tree-table to the three backup entry types. Its table model is built for
 * OracleRmanUiTableEntry rows, and all other behaviour comes from TreeTableUiTable.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiTable;
import com.jalvelio.ui.tt.TreeTableUiTableController;
import com.jalvelio.ui.tt.TreeTableUiTableModel;

class OracleRmanUiTable
        extends TreeTableUiTable<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {

    OracleRmanUiTable(
            final StringResource strRes,
            final UiStyles styles,
            final UiImages uiImages,
            final UiPreconditions uiPreconditions,
            final TreeTableUiTableController<
                    OracleRmanUiEntry,
                    OracleRmanUiTreeEntry,
                    OracleRmanUiTableEntry> controller
    ) {
        super(
                strRes,
                styles,
                uiImages,
                uiPreconditions,
                controller,
                new TreeTableUiTableModel<>(OracleRmanUiTableEntry.class)
        );
    }

    /**
     * Only calls the superclass. OracleRmanUiTableFactory runs it right after construction.
     */
    @Override
    protected void init() {
        super.init();
    }

}
