/*
 * Narrows the framework tree entry to the Oracle RMAN types and adds visitor dispatch over the
 * concrete entry kinds.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiTreeEntry;

interface OracleRmanUiTreeEntry
			extends OracleRmanUiEntry,
					TreeTableUiTreeEntry<
							OracleRmanUiEntry,
							OracleRmanUiTreeEntry,
							OracleRmanUiTableEntry> {

	@Override
	OracleRmanUiSelectionStateModel getStateModel();

	void accept(OracleRmanUiTreeEntryVisitor visitor);

}
