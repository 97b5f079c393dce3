/*
 * Row contract for backup table entries: icon and name rendering, a tooltip, and a visitor hook
 * that lets callers tell servers, databases and tablespaces apart without casts.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.UiText;
import com.jalvelio.ui.tt.TreeTableUiTableColumnIconRenderer;
import com.jalvelio.ui.tt.TreeTableUiTableColumnNameRenderer;
import com.jalvelio.ui.tt.TreeTableUiTableEntry;

interface OracleRmanUiTableEntry
        extends OracleRmanUiEntry,
                TreeTableUiTableEntry<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry>,
                TreeTableUiTableColumnIconRenderer.TableEntry,
                TreeTableUiTableColumnNameRenderer.TableEntry {

    UiText getToolTipText();

    void accept(final OracleRmanUiTableEntryVisitor visitor);

}
