/*
 * Merges the framework's tree, tree-entry and table-entry callback interfaces and binds all three
 * type parameters to the Oracle RMAN entry types, so one object can take all three kinds of
 * notification.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiTableEntryCallback;
import com.jalvelio.ui.tt.TreeTableUiTreeCallback;
import com.jalvelio.ui.tt.TreeTableUiTreeEntryCallback;

interface OracleRmanUiTreeCallback
			extends TreeTableUiTreeCallback<
					OracleRmanUiEntry,
					OracleRmanUiTreeEntry,
					OracleRmanUiTableEntry>,
					TreeTableUiTreeEntryCallback<
							OracleRmanUiEntry,
							OracleRmanUiTreeEntry,
							OracleRmanUiTableEntry>,
							TreeTableUiTableEntryCallback<
									OracleRmanUiEntry,
									OracleRmanUiTreeEntry,
									OracleRmanUiTableEntry> {
}
