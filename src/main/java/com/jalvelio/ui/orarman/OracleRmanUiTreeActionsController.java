package com.jalvelio.ui.orarman;

/**
 * Per-container actions of the tree, added to the table actions it extends.
 */
interface OracleRmanUiTreeActionsController
			extends OracleRmanUiTableActionsController {
	void include(OracleRmanUiContainer computer);

	void remove(OracleRmanUiContainer computer);

	void clear(OracleRmanUiContainer computer);

	boolean isIncludeSupported(OracleRmanUiContainer computer);

	boolean isDatabaseManagementSupported();
}
