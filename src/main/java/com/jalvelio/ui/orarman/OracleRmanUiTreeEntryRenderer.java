/*
 * Swing tree renderer that picks a concrete renderer for each node type. It has the entry accept
 * the shared visitor, which records the matching renderer, and then delegates painting to that
 * renderer.
 */
package com.jalvelio.ui.orarman;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

class OracleRmanUiTreeEntryRenderer implements TreeCellRenderer {
	private final OracleRmanUiTreeEntryRendererVisitor visitor;

	OracleRmanUiTreeEntryRenderer(OracleRmanUiTreeEntryRendererVisitor visitor) {
		this.visitor = visitor;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		OracleRmanUiTreeEntry entry = (OracleRmanUiTreeEntry) value;
		// Must run before getRenderer(), because the visitor records its choice only as a side
		// effect; a value that is not a tree entry throws ClassCastException.
		entry.accept(visitor);
		return visitor.getRenderer().getTreeCellRendererComponent(tree, value, selected,
				expanded, leaf, row, hasFocus);
	}
}
