package com.jalvelio.ui;

import javax.swing.JTextPane;

/**
 * Shows a value as text that can be selected and copied but not edited.
 */
public class ValueTextPane extends JTextPane {

    public ValueTextPane() {
        setEditable(false);
        // Transparent and borderless, so it reads as plain text on the page's background.
        setOpaque(false);
        setBorder(null);
    }
}
