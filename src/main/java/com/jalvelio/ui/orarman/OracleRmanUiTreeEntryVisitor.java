package com.jalvelio.ui.orarman;

/**
 * Visitor over the four tree entry types; Adapter makes every visit a no-op, so a subclass can
 * override only the cases it needs.
 */
interface OracleRmanUiTreeEntryVisitor {
	void visit(OracleRmanUiContainer container);

	void visit(OracleRmanUiServer server);

	void visit(OracleRmanUiDatabase database);

	void visit(OracleRmanUiTableSpace tableSpace);

	class Adapter implements OracleRmanUiTreeEntryVisitor {
		@Override
		public void visit(OracleRmanUiContainer container) {
		}

		@Override
		public void visit(OracleRmanUiServer server) {
		}

		@Override
		public void visit(OracleRmanUiDatabase database) {
		}

		@Override
		public void visit(OracleRmanUiTableSpace tableSpace) {
		}
	}
}
