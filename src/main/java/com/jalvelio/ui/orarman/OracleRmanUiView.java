/*
 * Binds the framework's master/detail view to the Oracle RMAN entry, tree-entry and table-entry
 * types.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiMasterDetailView;

interface OracleRmanUiView
			extends TreeTableUiMasterDetailView<
					OracleRmanUiEntry,
					OracleRmanUiTreeEntry,
					OracleRmanUiTableEntry> {
}
