/*
 * A Swing renderer for the container row: it shows a fixed label from the string resources, with
 * the container's current tree icon as both the open and closed icon.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.images.UiImages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class OracleRmanUiContainerTreeCellRenderer extends DefaultTreeCellRenderer {

    private final StringResource strRes;
    private final UiImages uiImages;

    OracleRmanUiContainerTreeCellRenderer(StringResource strRes, UiImages uiImages) {
        this.strRes = strRes;
        this.uiImages = uiImages;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The value must be a container; any other type fails this cast.
        OracleRmanUiContainer container = (OracleRmanUiContainer) value;
        Icon icon = uiImages.getIcon(container.getTreeIcon());
        setOpenIcon(icon);
        setClosedIcon(icon);
        String text = strRes.getString("ui.orarman.container.name");
        // The resource text is passed instead of the value, so the label is not the container's
        // toString. leaf is forced to false so the open or closed icon set above is used rather
        // than the leaf icon.
        Component component = super.getTreeCellRendererComponent(tree, text, sel, expanded, false, row, hasFocus);
        // The colour is set after the superclass call, so white on a selected row and black
        // otherwise take precedence over what the superclass applied.
        if (sel) {
            component.setForeground(Color.white);
        } else {
            component.setForeground(Color.black);
        }
        return component;
    }

}
