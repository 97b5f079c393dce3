/*
 * Adds container-level tree actions and their support checks on top of the table actions.
 */
package com.jalvelio.ui.orarman;

interface OracleRmanUiTreeActionsController
			extends OracleRmanUiTableActionsController {
	void include(OracleRmanUiContainer container);

	void remove(OracleRmanUiContainer container);

	void clear(OracleRmanUiContainer container);

	boolean isIncludeSupported(OracleRmanUiContainer container);

	boolean isDatabaseManagementSupported();
}
