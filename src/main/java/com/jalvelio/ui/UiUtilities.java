package com.jalvelio.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Helpers for Swing components.
 */
public final class UiUtilities {

    private UiUtilities() {
    }

    /**
     * The window holding the component; null when it is in none.
     */
    public static Window getWindowAncestor(Component component) {
        // Gives the nearest window, so a component inside a dialog yields the dialog, not the main
        // window.
        return SwingUtilities.getWindowAncestor(component);
    }
}
