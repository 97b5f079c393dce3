package com.jalvelio.ui;

import javax.swing.JLabel;

/**
 * A label of explaining text on a page.
 */
public class UiInfoLabel extends JLabel {

    /**
     * Only the type differs from JLabel; the text is shown as given.
     */
    public UiInfoLabel(String text) {
        super(text);
    }
}
