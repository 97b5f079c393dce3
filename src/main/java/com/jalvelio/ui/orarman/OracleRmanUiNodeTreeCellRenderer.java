/*
 * Swing tree renderer that draws a node with its current rule icon, its name resolved through the
 * string resources and the node's own foreground colour.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.images.UiImages;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class OracleRmanUiNodeTreeCellRenderer extends DefaultTreeCellRenderer {
	private final StringResource strRes;
	private final UiImages uiImages;

	OracleRmanUiNodeTreeCellRenderer(StringResource strRes, UiImages uiImages) {
		this.strRes = strRes;
		this.uiImages = uiImages;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The cast assumes the tree holds only OracleRmanUiNode values; any other value throws
		// ClassCastException.
		OracleRmanUiNode node = (OracleRmanUiNode) value;
		Icon icon = uiImages.getIcon(node.getImage());

		// The open and closed icons are both set to the rule image, so expanding a node doesn't
		// change its icon.
		setOpenIcon(icon);
		setClosedIcon(icon);

		String text = node.getName().toText(strRes);
		// leaf is passed as false, so the base renderer never uses its leaf icon. The foreground
		// is set after the super call so that it replaces the colour the base renderer applied.
		Component component = super.getTreeCellRendererComponent(tree, text, selected, expanded, false, row, hasFocus);
		component.setForeground(node.getForegroundColor(selected));
		return component;
	}
}
