/*
 * Visitor that maps each tree entry type to a renderer: containers get the container renderer,
 * while servers, databases and tablespaces share the node renderer. The choice is kept in a
 * mutable field and read back through getRenderer, so each cell needs one visit followed by one
 * read.
 */
package com.jalvelio.ui.orarman;

import javax.swing.tree.TreeCellRenderer;

class OracleRmanUiTreeEntryRendererVisitor implements OracleRmanUiTreeEntryVisitor {
	private final OracleRmanUiContainerTreeCellRenderer containerRenderer;
	private final OracleRmanUiNodeTreeCellRenderer nodeRenderer;
	/**
	 * Null until the first visit; afterwards it holds the renderer chosen by the most recent
	 * visit.
	 */
	private TreeCellRenderer renderer;

	OracleRmanUiTreeEntryRendererVisitor(OracleRmanUiContainerTreeCellRenderer containerRenderer, OracleRmanUiNodeTreeCellRenderer nodeRenderer) {
		this.containerRenderer = containerRenderer;
		this.nodeRenderer = nodeRenderer;
	}

	public TreeCellRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void visit(OracleRmanUiContainer container) {
		renderer = containerRenderer;
	}

	@Override
	public void visit(OracleRmanUiServer server) {
		renderer = nodeRenderer;
	}

	@Override
	public void visit(OracleRmanUiDatabase database) {
		renderer = nodeRenderer;
	}

	@Override
	public void visit(OracleRmanUiTableSpace tableSpace) {
		renderer = nodeRenderer;
	}

}
