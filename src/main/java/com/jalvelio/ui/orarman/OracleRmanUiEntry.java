/*
 * The common entry type of the RMAN tree-table, binding the generic entry interface to this
 * package's entry, tree and table types.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiEntry;

interface OracleRmanUiEntry extends TreeTableUiEntry<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {
}
