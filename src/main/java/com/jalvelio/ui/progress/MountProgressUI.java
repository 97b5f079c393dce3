package com.jalvelio.ui.progress;

import com.jalvelio.ui.components.ComponentFactory;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JProgressBar;

/**
 * A progress bar with the progress text drawn in its centre.
 */
public class MountProgressUI {

    /**
     * The bar counts in thousandths of the total, so that totals beyond an int's range fit.
     */
    private static final int SCALE = 1000;

    private final JProgressBar progressBar;

    public MountProgressUI(ComponentFactory componentFactory, Font textFont) {
        // The bar range is 0 to SCALE, so the value set below is in thousandths of the total.
        progressBar = componentFactory.createProgressBar(0, SCALE);
        progressBar.setStringPainted(true);
        progressBar.setFont(textFont);
    }

    /**
     * Shows value of total with the text; a total of 0 shows an empty bar.
     */
    public void setProgress(String text, long value, long total) {
        progressBar.setString(text);
        // Values above total are capped at a full bar. For value 3 of total 8 the bar is set to 3
        // * 1000 / 8 = 375.
        progressBar.setValue(total > 0 ? (int) (Math.min(value, total) * SCALE / total) : 0);
    }

    public void setVisible(boolean visible) {
        progressBar.setVisible(visible);
    }

    public Component getUI() {
        return progressBar;
    }
}
