package com.jalvelio.ui.components;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context menu being built; shown once its items are in.
 */
public class PopupMenuView {

    private final JPopupMenu popup = new JPopupMenu();

    public void add(JMenuItem item) {
        popup.add(item);
    }

    public void addSeparator() {
        popup.addSeparator();
    }

    /**
     * Marks the include item as the rule the entry has.
     */
    public void showIncluded(JCheckBoxMenuItem item) {
        // Same body as showExcluded; which item is passed tells include from exclude.
        item.setSelected(true);
    }

    /**
     * Marks the exclude item as the rule the entry has.
     */
    public void showExcluded(JCheckBoxMenuItem item) {
        item.setSelected(true);
    }

    /**
     * Shows the menu at the point of the component, unless no item was added.
     */
    public void show(Component invoker, int x, int y) {
        // Separators count as components, so a menu holding only a separator is still shown.
        if (popup.getComponentCount() > 0) {
            popup.show(invoker, x, y);
        }
    }
}
